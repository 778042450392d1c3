// Stand-in for android-gif-drawable's native GIF decoder (libpl_droidsonroids_gif.so), which cannot
// load on the JVM: a Robolectric shadow of GifInfoHandle that skips the native library and decodes
// the GIF with javax.imageio (size, frames, delays, pixels). Registered in robolectric.properties.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

@Implements(value = GifInfoHandle.class, isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    private static final Map<Long, Gif> GIFS = new ConcurrentHashMap<Long, Gif>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    /** One decoded GIF: every frame composed onto the logical screen, with its delay. */
    private static final class Gif {
        int width, height, loopCount, current, loop;
        final List<int[]> frames = new ArrayList<int[]>();
        final List<Integer> delays = new ArrayList<Integer>();
        long length;
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginalDescriptor) throws GifIOException {
        try {
            // closeOriginalDescriptor is ignored and the stream is never closed, whereas the
            // native library closes the given descriptor when that flag is true.
            FileInputStream in = new FileInputStream(fd);
            in.getChannel().position(offset);
            return open(in);
        } catch (IOException e) {
            throw new GifIOException(GifError.OPEN_FAILED.errorCode, e.getMessage());
        }
    }

    @Implementation
    protected static long openByteArray(byte[] bytes) throws GifIOException {
        return open(new ByteArrayInputStream(bytes));
    }

    @Implementation
    protected static long openDirectByteBuffer(ByteBuffer buffer) throws GifIOException {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        return open(new ByteArrayInputStream(bytes));
    }

    @Implementation
    protected static long openStream(InputStream stream) throws GifIOException {
        return open(stream);
    }

    @Implementation
    protected static long openFile(String path) throws GifIOException {
        try {
            return open(Files.newInputStream(Paths.get(path)));
        } catch (IOException e) {
            throw new GifIOException(GifError.OPEN_FAILED.errorCode, e.getMessage());
        }
    }

    private static long open(InputStream stream) throws GifIOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = stream.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            Gif gif = decode(out.toByteArray());
            long ptr = NEXT.getAndIncrement();
            GIFS.put(ptr, gif);
            return ptr;
        } catch (Exception e) {
            throw new GifIOException(GifError.OPEN_FAILED.errorCode, String.valueOf(e.getMessage()));
        }
    }

    private static Gif decode(byte[] bytes) throws IOException {
        Gif gif = new Gif();
        gif.length = bytes.length;
        ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes));
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(in);
        Node screen = reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0");
        Node descriptor = child(screen, "LogicalScreenDescriptor");
        gif.width = attr(descriptor, "logicalScreenWidth");
        gif.height = attr(descriptor, "logicalScreenHeight");
        int count = reader.getNumImages(true);
        BufferedImage canvas = null;
        for (int i = 0; i < count; i++) {
            BufferedImage frame = reader.read(i);
            IIOMetadata meta = reader.getImageMetadata(i);
            Node tree = meta.getAsTree("javax_imageio_gif_image_1.0");
            Node image = child(tree, "ImageDescriptor");
            if (canvas == null) {
                gif.width = Math.max(gif.width, frame.getWidth());
                gif.height = Math.max(gif.height, frame.getHeight());
                canvas = new BufferedImage(gif.width, gif.height, BufferedImage.TYPE_INT_ARGB);
            }
            // Each frame is drawn over the previous canvas and no GIF disposal method is applied,
            // so frames that ask to restore the background or the previous image keep leftover
            // pixels here; the native decoder honours disposal.
            canvas.getGraphics().drawImage(frame, attr(image, "imageLeftPosition"), attr(image, "imageTopPosition"), null);
            gif.frames.add(canvas.getRGB(0, 0, gif.width, gif.height, null, 0, gif.width));
            Node control = child(tree, "GraphicControlExtension");
            gif.delays.add(control == null ? 100 : Math.max(attr(control, "delayTime") * 10, 20));
            Node app = child(tree, "ApplicationExtensions");
            if (app != null && app.getFirstChild() != null) {
                Object data = ((javax.imageio.metadata.IIOMetadataNode) app.getFirstChild()).getUserObject();
                if (data instanceof byte[] && ((byte[]) data).length >= 3) {
                    byte[] loop = (byte[]) data;
                    gif.loopCount = (loop[1] & 0xff) | (loop[2] & 0xff) << 8;
                }
            }
        }
        reader.dispose();
        if (gif.frames.isEmpty()) {
            throw new IOException("no frames");
        }
        return gif;
    }

    private static Node child(Node node, String name) {
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (name.equals(c.getNodeName())) {
                return c;
            }
        }
        return null;
    }

    private static int attr(Node node, String name) {
        return Integer.parseInt(node.getAttributes().getNamedItem(name).getNodeValue());
    }

    private static Gif gif(long ptr) {
        return GIFS.get(ptr);
    }

    private static void draw(Gif gif, Bitmap bitmap) {
        if (bitmap != null && bitmap.getWidth() >= gif.width && bitmap.getHeight() >= gif.height) {
            bitmap.setPixels(gif.frames.get(gif.current), 0, gif.width, 0, 0, gif.width, gif.height);
        }
    }

    /** Draws the current frame, moves to the next one, and returns its delay; -1 when done. */
    @Implementation
    protected static long renderFrame(long ptr, Bitmap bitmap) {
        Gif gif = gif(ptr);
        if (gif == null) {
            return -1;
        }
        draw(gif, bitmap);
        int delay = gif.delays.get(gif.current);
        if (++gif.current == gif.frames.size()) {
            gif.current = 0;
            gif.loop++;
            if (gif.loopCount > 0 && gif.loop >= gif.loopCount) {
                return -1;
            }
        }
        return delay;
    }

    @Implementation
    protected static void free(long ptr) {
        GIFS.remove(ptr);
    }

    @Implementation
    protected static boolean reset(long ptr) {
        Gif gif = gif(ptr);
        if (gif == null) {
            return false;
        }
        gif.current = 0;
        gif.loop = 0;
        return true;
    }

    @Implementation
    protected static int getLoopCount(long ptr) {
        return gif(ptr).loopCount;
    }

    @Implementation
    protected static void setLoopCount(long ptr, char loopCount) {
        gif(ptr).loopCount = loopCount;
    }

    @Implementation
    protected static String getComment(long ptr) {
        // Always null in this stub, even for a GIF that has a comment extension; the native
        // library returns that comment's text.
        return null;
    }

    @Implementation
    protected static long getSourceLength(long ptr) {
        return gif(ptr).length;
    }

    @Implementation
    protected static int getDuration(long ptr) {
        int total = 0;
        for (int d : gif(ptr).delays) {
            total += d;
        }
        return total;
    }

    @Implementation
    protected static int getCurrentPosition(long ptr) {
        Gif gif = gif(ptr);
        int position = 0;
        for (int i = 0; i < gif.current; i++) {
            position += gif.delays.get(i);
        }
        return position;
    }

    @Implementation
    protected static void seekToTime(long ptr, int time, Bitmap bitmap) {
        Gif gif = gif(ptr);
        int index = 0;
        for (int elapsed = gif.delays.get(0); elapsed <= time && index < gif.frames.size() - 1; elapsed += gif.delays.get(++index)) {
        }
        gif.current = index;
        draw(gif, bitmap);
    }

    @Implementation
    protected static void seekToFrame(long ptr, int index, Bitmap bitmap) {
        Gif gif = gif(ptr);
        gif.current = Math.min(index, gif.frames.size() - 1);
        draw(gif, bitmap);
    }

    @Implementation
    protected static int getCurrentFrameIndex(long ptr) {
        return gif(ptr).current;
    }

    @Implementation
    protected static int getCurrentLoop(long ptr) {
        return gif(ptr).loop;
    }

    @Implementation
    protected static boolean isAnimationCompleted(long ptr) {
        Gif gif = gif(ptr);
        return gif.loopCount > 0 && gif.loop >= gif.loopCount;
    }

    @Implementation
    protected static int getFrameDuration(long ptr, int index) {
        return gif(ptr).delays.get(index);
    }

    @Implementation
    protected static int getWidth(long ptr) {
        return gif(ptr).width;
    }

    @Implementation
    protected static int getHeight(long ptr) {
        return gif(ptr).height;
    }

    @Implementation
    protected static int getNumberOfFrames(long ptr) {
        return gif(ptr).frames.size();
    }

    @Implementation
    protected static boolean isOpaque(long ptr) {
        // Always false here; the native library reports true for a GIF without transparency.
        return false;
    }

    @Implementation
    protected static long getAllocationByteCount(long ptr) {
        Gif gif = gif(ptr);
        return 4L * gif.width * gif.height * gif.frames.size();
    }
}
