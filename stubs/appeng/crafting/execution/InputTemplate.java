// Stand-in for AE2's InputTemplate: one acceptable stack for a pattern input.
package appeng.crafting.execution;

import appeng.api.stacks.AEKey;

public record InputTemplate(AEKey key, long amount) {
}
