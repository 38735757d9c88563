// Stand-in for FML's FMLCommonSetupEvent: common set-up with work queued to run after the event.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLCommonSetupEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        var done = new CompletableFuture<Void>();
        work.add(() -> { task.run(); done.complete(null); });
        return done;
    }

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
        var done = new CompletableFuture<T>();
        work.add(() -> done.complete(task.get()));
        return done;
    }

    /** Host side: runs the queued work in order, as FML does after the event. */
    public void runQueuedWork() {
        work.forEach(Runnable::run);
        work.clear();
    }
}
