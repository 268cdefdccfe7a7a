package evlaria;

public final class ShutdownTask implements Runnable {
    public final int type;

    public final BringgSDKClient ctx;

    public ShutdownTask(BringgSDKClient ctx, int type) {
        this.type = type;
        this.ctx = ctx;
    }

    @Override
    public final void run() {
        // Type 0 clears local storage, and skips the logs when the server rejected authorization.
        // Any other type ends the shift, and logout follows.
        switch (type) {
            case 0:
                if (ctx.unauthorizedByServer) {
                    ctx.getSdkDbStorage().clearStorageWithoutLogs();
                } else {
                    ctx.getSdkDbStorage().clearStorage();
                }
                return;
            default:
                ctx.shiftStatusUpdater.endShift(ctx.new EndShiftCallbackDelegate(new EndShiftCallbackAdapter(ctx)), ctx.getLastLocation());
        }
    }
}
