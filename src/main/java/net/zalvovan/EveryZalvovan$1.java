package net.zalvovan;

final class EveryZalvovan$1 implements com.zalvovan.EveryZalvovan$RequestMyProfileListener {
    final EveryZalvovan$RequestMyProfileListener listener;

    EveryZalvovan$1(EveryZalvovan$RequestMyProfileListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceived(com.zalvovan.Result result, com.zalvovan.EveryZalvovan$EveryZalvovanProfile profile) {
        if(this.listener != null) {
            this.listener.onReceived(new Result(result), new EveryZalvovan$EveryZalvovanProfile(profile));
        }
    }
}
