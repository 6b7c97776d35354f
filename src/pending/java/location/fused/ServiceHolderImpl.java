/*
 * ServiceHolder backed by a LocationServiceClient: disconnect calls the client's extends_, and
 * getService casts the client's interface_ result to LocationService.
 */
package location.fused;

final class ServiceHolderImpl implements ServiceHolder {

    private final LocationServiceClient holder;

    ServiceHolderImpl(LocationServiceClient holder) {
        this.holder = holder;
    }

    @Override
    public final void disconnect() {
        this.holder.extends_();
    }

    @Override
    public final LocationService getService() {
        return (LocationService) this.holder.interface_();
    }
}
