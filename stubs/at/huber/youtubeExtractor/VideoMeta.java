// Stand-in for YouTubeExtractor: a video's details (none are known here).
package at.huber.youtubeExtractor;

public class VideoMeta {
}
