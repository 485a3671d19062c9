/*
 * STAND-IN (not a real library): the muxer of the synthetic camera device shared by the camera
 * stand-ins (CameraX androidx.camera.* and com.daasuu.gpuv.camerarecorder). It writes an ISO base
 * media (MP4) file with one video track of Photo-JPEG ('jpeg') samples: the header and each frame
 * are written to the file as they come, the sample tables (moov) when the recording finishes.
 */
package standin.device;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Mp4Writer {

    private static final int MEDIA_TIMESCALE = 90000;
    private static final int MOVIE_TIMESCALE = 1000;
    /** Seconds from 1904-01-01 to 1970-01-01. */
    private static final long MAC_EPOCH_OFFSET = 2082844800L;

    private final RandomAccessFile file;
    private final int width;
    private final int height;
    private final int rotationDegrees;
    private final long mdatStart;
    private final List<Integer> sizes = new ArrayList<>();
    private final List<Long> offsets = new ArrayList<>();
    private final List<Long> timesUs = new ArrayList<>();
    private boolean finished;

    /**
     * Opens {@code output} for writing (truncating it) and writes the file header.
     * {@code rotationDegrees} is how far a player turns the frames clockwise to show them upright.
     */
    public Mp4Writer(File output, int width, int height, int rotationDegrees) throws IOException {
        this.width = width;
        this.height = height;
        this.rotationDegrees = ((rotationDegrees % 360) + 360) % 360;
        File parent = output.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
            throw new IOException("Cannot create folder " + parent);
        }
        file = new RandomAccessFile(output, "rw");
        file.setLength(0);
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(head);
        d.writeInt(28);
        d.writeBytes("ftyp");
        d.writeBytes("isom");
        d.writeInt(0x200);
        d.writeBytes("isom");
        d.writeBytes("iso2");
        d.writeBytes("mp41");
        mdatStart = 28;
        d.writeInt(8); // mdat size, set when the file is finished
        d.writeBytes("mdat");
        file.write(head.toByteArray());
    }

    /** Appends one JPEG frame taken at {@code timeUs} (microseconds from the recording's start). */
    public synchronized void writeFrame(byte[] jpeg, long timeUs) throws IOException {
        if (finished) throw new IOException("Writer already finished");
        long offset = file.getFilePointer();
        file.write(jpeg);
        offsets.add(offset);
        sizes.add(jpeg.length);
        timesUs.add(timeUs);
    }

    public synchronized int getFrameCount() {
        return sizes.size();
    }

    /** Writes the sample tables and closes the file. */
    public synchronized void finish(long endTimeUs) throws IOException {
        if (finished) return;
        finished = true;
        try {
            long end = file.getFilePointer();
            long mdatSize = end - mdatStart;
            if (mdatSize > 0xFFFFFFFFL) throw new IOException("Recording too large for a 32-bit mdat");
            file.seek(mdatStart);
            file.writeInt((int) mdatSize);
            file.seek(end);
            file.write(moov(endTimeUs));
        } finally {
            file.close();
        }
    }

    private byte[] moov(long endTimeUs) throws IOException {
        int count = sizes.size();
        long[] durations = new long[count];
        long total = 0;
        for (int i = 0; i < count; i++) {
            long start = toMedia(timesUs.get(i));
            long next = i + 1 < count ? toMedia(timesUs.get(i + 1)) : Math.max(start + 1, toMedia(endTimeUs));
            durations[i] = Math.max(1, next - start);
            total += durations[i];
        }
        long movieDuration = total * MOVIE_TIMESCALE / MEDIA_TIMESCALE;
        long now = System.currentTimeMillis() / 1000L + MAC_EPOCH_OFFSET;

        Box mvhd = new Box("mvhd");
        mvhd.d.writeInt(0);
        mvhd.d.writeInt((int) now);
        mvhd.d.writeInt((int) now);
        mvhd.d.writeInt(MOVIE_TIMESCALE);
        mvhd.d.writeInt((int) movieDuration);
        mvhd.d.writeInt(0x00010000); // rate 1.0
        mvhd.d.writeShort(0x0100); // volume 1.0
        mvhd.d.write(new byte[10]);
        writeMatrix(mvhd.d, 0);
        mvhd.d.write(new byte[24]);
        mvhd.d.writeInt(2); // next track id

        Box tkhd = new Box("tkhd");
        tkhd.d.writeInt(0x00000003); // version 0, enabled | in movie
        tkhd.d.writeInt((int) now);
        tkhd.d.writeInt((int) now);
        tkhd.d.writeInt(1); // track id
        tkhd.d.writeInt(0);
        tkhd.d.writeInt((int) movieDuration);
        tkhd.d.write(new byte[8]);
        tkhd.d.writeShort(0); // layer
        tkhd.d.writeShort(0); // alternate group
        tkhd.d.writeShort(0); // volume
        tkhd.d.writeShort(0);
        writeMatrix(tkhd.d, rotationDegrees);
        tkhd.d.writeInt(width << 16);
        tkhd.d.writeInt(height << 16);

        Box mdhd = new Box("mdhd");
        mdhd.d.writeInt(0);
        mdhd.d.writeInt((int) now);
        mdhd.d.writeInt((int) now);
        mdhd.d.writeInt(MEDIA_TIMESCALE);
        mdhd.d.writeInt((int) total);
        mdhd.d.writeShort(0x55C4); // language "und"
        mdhd.d.writeShort(0);

        Box hdlr = new Box("hdlr");
        hdlr.d.writeInt(0);
        hdlr.d.writeInt(0);
        hdlr.d.writeBytes("vide");
        hdlr.d.write(new byte[12]);
        hdlr.d.write("VideoHandle\0".getBytes(StandardCharsets.US_ASCII));

        Box vmhd = new Box("vmhd");
        vmhd.d.writeInt(1);
        vmhd.d.write(new byte[8]);

        Box url = new Box("url ");
        url.d.writeInt(1); // self-contained
        Box dref = new Box("dref");
        dref.d.writeInt(0);
        dref.d.writeInt(1);
        dref.add(url);
        Box dinf = new Box("dinf");
        dinf.add(dref);

        Box jpeg = new Box("jpeg");
        jpeg.d.write(new byte[6]);
        jpeg.d.writeShort(1); // data reference index
        jpeg.d.write(new byte[16]);
        jpeg.d.writeShort(width);
        jpeg.d.writeShort(height);
        jpeg.d.writeInt(0x00480000); // 72 dpi
        jpeg.d.writeInt(0x00480000);
        jpeg.d.writeInt(0);
        jpeg.d.writeShort(1); // frame count
        byte[] name = new byte[32];
        byte[] text = "Photo - JPEG".getBytes(StandardCharsets.US_ASCII);
        name[0] = (byte) text.length;
        System.arraycopy(text, 0, name, 1, text.length);
        jpeg.d.write(name);
        jpeg.d.writeShort(0x18); // depth
        jpeg.d.writeShort(-1);
        Box stsd = new Box("stsd");
        stsd.d.writeInt(0);
        stsd.d.writeInt(1);
        stsd.add(jpeg);

        Box stts = new Box("stts");
        List<long[]> runs = new ArrayList<>();
        for (long duration : durations) {
            if (!runs.isEmpty() && runs.get(runs.size() - 1)[1] == duration) {
                runs.get(runs.size() - 1)[0]++;
            } else {
                runs.add(new long[]{1, duration});
            }
        }
        stts.d.writeInt(0);
        stts.d.writeInt(runs.size());
        for (long[] run : runs) {
            stts.d.writeInt((int) run[0]);
            stts.d.writeInt((int) run[1]);
        }

        Box stsc = new Box("stsc");
        stsc.d.writeInt(0);
        stsc.d.writeInt(1);
        stsc.d.writeInt(1); // first chunk
        stsc.d.writeInt(1); // samples per chunk
        stsc.d.writeInt(1); // sample description index

        Box stsz = new Box("stsz");
        stsz.d.writeInt(0);
        stsz.d.writeInt(0);
        stsz.d.writeInt(count);
        for (int size : sizes) stsz.d.writeInt(size);

        Box stco = new Box("stco");
        stco.d.writeInt(0);
        stco.d.writeInt(count);
        for (long offset : offsets) stco.d.writeInt((int) offset);

        Box stbl = new Box("stbl");
        stbl.add(stsd);
        stbl.add(stts);
        stbl.add(stsc);
        stbl.add(stsz);
        stbl.add(stco);
        Box minf = new Box("minf");
        minf.add(vmhd);
        minf.add(dinf);
        minf.add(stbl);
        Box mdia = new Box("mdia");
        mdia.add(mdhd);
        mdia.add(hdlr);
        mdia.add(minf);
        Box trak = new Box("trak");
        trak.add(tkhd);
        trak.add(mdia);
        Box moov = new Box("moov");
        moov.add(mvhd);
        moov.add(trak);
        return moov.toBytes();
    }

    private static long toMedia(long timeUs) {
        return timeUs * MEDIA_TIMESCALE / 1_000_000L;
    }

    /** The display matrix that turns the frames clockwise by {@code degrees}. */
    private void writeMatrix(DataOutputStream d, int degrees) throws IOException {
        int one = 0x00010000;
        int a = one, b = 0, c = 0, dd = one;
        switch (degrees) {
            case 90: a = 0; b = one; c = -one; dd = 0; break;
            case 180: a = -one; dd = -one; break;
            case 270: a = 0; b = -one; c = one; dd = 0; break;
            default: break;
        }
        d.writeInt(a);
        d.writeInt(b);
        d.writeInt(0);
        d.writeInt(c);
        d.writeInt(dd);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(0x40000000);
    }

    private static final class Box {
        final String type;
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final DataOutputStream d = new DataOutputStream(body);

        Box(String type) {
            this.type = type;
        }

        void add(Box child) throws IOException {
            d.write(child.toBytes());
        }

        byte[] toBytes() throws IOException {
            d.flush();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.writeInt(8 + body.size());
            o.writeBytes(type);
            body.writeTo(out);
            return out.toByteArray();
        }
    }
}
