/*
 * STAND-IN (not a real library): the JPEG encoder of the synthetic camera device shared by the
 * camera stand-ins (CameraX androidx.camera.* and com.daasuu.gpuv.camerarecorder). A camera's
 * hardware encoder turns frames into JPEG; here the JDK's ImageIO JPEG writer does.
 */
package standin.device;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public final class JpegEncoder {

    private JpegEncoder() {
    }

    /** Encodes ARGB pixels (alpha ignored) as a baseline JPEG. */
    public static byte[] encode(int[] argb, int width, int height, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(1024, width * height / 4));
        try {
            encode(argb, width, height, quality, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public static void encode(int[] argb, int width, int height, int quality, OutputStream out)
            throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, argb, 0, width);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(Math.max(1, Math.min(100, quality)) / 100f);
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            writer.dispose();
        }
    }
}
