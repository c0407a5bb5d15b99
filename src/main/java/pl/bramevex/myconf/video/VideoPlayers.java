package pl.bramevex.myconf.video;

import android.content.Context;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.MimeTypes;

import pl.bramevex.myconf.video.data.VideoStreamInfo;

/** The app's own player for a stream it can play (NATIVE); other streams go to the browser. */
public class VideoPlayers {

    /** A prepared player for the stream, or null when the app does not play it itself. */
    public static SimpleExoPlayer createPlayer(Context context, VideoStreamInfo stream) {
        if (stream.getType() != StreamType.NATIVE || stream.getUrl() == null) {
            return null;
        }
        MediaItem.Builder item = new MediaItem.Builder().setUri(stream.getUrl());
        // An explicit M3U8 MIME type makes ExoPlayer treat the stream as HLS, whatever the URL
        // looks like.
        if (stream.getLinkType() == LinkType.HLS) {
            item.setMimeType(MimeTypes.APPLICATION_M3U8);
        }
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).build();
        player.setMediaItem(item.build());
        // The caller owns the prepared player and must release it.
        player.prepare();
        return player;
    }
}
