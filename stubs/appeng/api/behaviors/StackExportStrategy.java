// Stand-in for AE2's StackExportStrategy.
package appeng.api.behaviors;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;

/**
 * Declares only push, unlike AE2's interface, which also has a transfer method.
 */
public interface StackExportStrategy {
    long push(AEKey what, long maxAmount, Actionable mode);
}
