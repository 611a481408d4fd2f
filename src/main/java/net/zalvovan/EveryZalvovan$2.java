package net.zalvovan;

import java.util.ArrayList;
import java.util.List;

final class EveryZalvovan$2 implements com.zalvovan.EveryZalvovan$RequestFriendsListener {
    final EveryZalvovan$RequestFriendsListener listener;

    EveryZalvovan$2(EveryZalvovan$RequestFriendsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceived(com.zalvovan.Result result, List<com.zalvovan.EveryZalvovan$EveryZalvovanProfile> appFriends, List<com.zalvovan.EveryZalvovan$EveryZalvovanProfile> recommendedFriends) {
        if(this.listener != null) {
            List<EveryZalvovan$EveryZalvovanProfile> appFriendArray = new ArrayList<EveryZalvovan$EveryZalvovanProfile>();
            List<EveryZalvovan$EveryZalvovanProfile> recommendedFriendsArray = new ArrayList<EveryZalvovan$EveryZalvovanProfile>();

            if(appFriends != null) {
                for (com.zalvovan.EveryZalvovan$EveryZalvovanProfile friend : appFriends) {
                    appFriendArray.add(new EveryZalvovan$EveryZalvovanProfile(friend));
                }
            }

            if(recommendedFriends != null) {
                for (com.zalvovan.EveryZalvovan$EveryZalvovanProfile friend : recommendedFriends) {
                    recommendedFriendsArray.add(new EveryZalvovan$EveryZalvovanProfile(friend));
                }
            }

            this.listener.onReceived(new Result(result), appFriendArray, recommendedFriendsArray);
        }
    }
}
