// Stand-in for AE2's CraftBranchFailure: a branch of the crafting tree could not get what it needs.
package appeng.crafting;

import appeng.api.stacks.AEKey;

public class CraftBranchFailure extends Exception {
    public CraftBranchFailure(AEKey what, long howMany) {
        super("Failed: " + what + " x " + howMany);
    }
}
