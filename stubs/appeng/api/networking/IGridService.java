// Stand-in for AE2's IGridService marker.
package appeng.api.networking;

public interface IGridService {
}
