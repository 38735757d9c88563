// Stand-in for AE2's ImportBusPart: the base the enhanced import bus overrides doBusWork of.
package appeng.parts.automation;

import appeng.api.parts.IPartItem;
import appeng.core.settings.TickRates;

public abstract class ImportBusPart extends IOBusPart {
    public ImportBusPart(IPartItem<?> partItem) {
        super(TickRates.ImportBus, partItem);
    }
}
