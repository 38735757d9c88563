/*
 * Builds the common config spec. Every define call adds one entry, with its comment and default,
 * to the shared builder. Static fields initialize in declaration order, so SPEC is built only
 * after every entry above it is defined.
 */
package com.valdedex;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The mod's common config (config/valdedex-common.toml). */
public final class Config {
    /**
     * Used only during class initialization; each entry below depends on it being created first.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Handed to PlannerIntegration.applyConfig on load and reload. */
    public static final ModConfigSpec.BooleanValue ENABLE_AELIS_PLANNER = BUILDER
            .comment("Plan AE2 crafting jobs with the Aelis planner.")
            .define("enableAelisPlanner", true);
    public static final ModConfigSpec.BooleanValue ENABLE_AELIS_PLAN_SCREEN = BUILDER
            .comment("Show the Aelis plan screen in place of AE2's craft-confirm screen.")
            .define("enableAelisPlanScreen", true);
    public static final ModConfigSpec.BooleanValue ENABLE_AELIS_BIG_INTEGER_PLANNING = BUILDER
            .comment("Summarize plans whose amounts exceed the long range with exact BigInteger amounts.")
            .define("enableAelisBigIntegerPlanning", true);
    public static final ModConfigSpec.BooleanValue ENABLE_ENHANCED_MATERIAL_CALCULATION = BUILDER
            .comment("Replace the entries of AE2's crafting plan summary with the enhanced material calculation.")
            .define("enableEnhancedMaterialCalculation", true);
    public static final ModConfigSpec.BooleanValue ENABLE_INFINITE_STORAGE_LIMIT_BYPASS = BUILDER
            .comment("Let planning treat storages reporting effectively infinite amounts as unlimited.")
            .define("enableInfiniteStorageLimitBypass", true);
    /**
     * With the default BIG_INTEGER, a single order may be any amount.
     */
    public static final ModConfigSpec.EnumValue<CraftingOrderMode> MAX_CRAFTING_ORDER_AMOUNT = BUILDER
            .comment("Largest crafting order: DISABLED keeps AE2's int limit, LONG allows up to 2^63-1, BIG_INTEGER any amount.")
            .defineEnum("maxCraftingOrderAmount", CraftingOrderMode.BIG_INTEGER);
    /**
     * Allowed range is 1 to Long.MAX_VALUE; the default is the top of that range, so by default no
     * limit applies below the long range.
     */
    public static final ModConfigSpec.LongValue ENHANCED_INTERFACE_SLOT_LIMIT = BUILDER
            .comment("Largest amount one slot of the enhanced interface holds.")
            .defineInRange("enhancedInterfaceSlotLimit", Long.MAX_VALUE, 1, Long.MAX_VALUE);
    public static final ModConfigSpec.LongValue ENHANCED_IMPORT_BUS_TRANSFER_LIMIT = BUILDER
            .comment("Largest amount the enhanced import bus moves in one transfer.")
            .defineInRange("enhancedImportBusTransferLimit", Long.MAX_VALUE, 1, Long.MAX_VALUE);
    public static final ModConfigSpec.LongValue ENHANCED_EXPORT_BUS_TRANSFER_LIMIT = BUILDER
            .comment("Largest amount the enhanced export bus moves in one transfer.")
            .defineInRange("enhancedExportBusTransferLimit", Long.MAX_VALUE, 1, Long.MAX_VALUE);

    /**
     * Must stay below every entry: an entry defined after build would not be part of this spec.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * A holder of static entries only; never instantiated.
     */
    private Config() {
    }
}
