// Stand-in for the Brightcove player SDK's VideoListener (not served by any registry): the answer
// of a Catalog lookup, delivered on the main thread.
package com.brightcove.player.edge;

import com.brightcove.player.model.Video;

public abstract class VideoListener {
    public abstract void onVideo(Video video);

    public abstract void onError(String error);
}
