// Stand-in for AE2's CraftingLinkNexus: the shared end of a job's links (a shell; links here reach their requester directly).
package appeng.crafting;

public class CraftingLinkNexus {
}
