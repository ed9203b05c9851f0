import java.io.IOException;

/**
 * Decodes a progressive JPEG: reads its markers into an ImageDecoderState, runs every scan
 * through ScanDecoder and has the FrameRenderer turn the coefficients into pixels. A file cut
 * short inside the scans gives the image its coefficients so far make.
 */
final class FrameDecoder {

   private FrameDecoder() {
   }

   /** Whether data is a JPEG whose frame is progressive. */
   static boolean isProgressive(byte[] data) {
      try {
         // Any start-of-frame other than progressive makes next throw, and that reads here as
         // false. open also throws when the SOI bytes are missing.
         return next(open(data)) == 0xDA;
      } catch (IOException e) {
         return false;
      }
   }

   static RGBImage decode(byte[] jpeg) throws IOException {
      ImageDecoderState s = open(jpeg);
      // inputExhausted is static and the shown code only ever sets it to true. It is cleared here
      // so that a run-out in an earlier decode does not carry into this one.
      HuffmanUtil.inputExhausted = false;
      if (next(s) != 0xDA)
         throw new IOException("No JPEG scan");
      // MCU size in pixels. For example, scaleX 2 and scaleY 2 give a 16x16 MCU, so a width of 100
      // gives mcusX = (100 + 15) / 16 = 7.
      int mw = 8 * s.scaleX, mh = 8 * s.scaleY;
      int mcusX = (s.frameWidth + mw - 1) / mw, mcusY = (s.frameHeight + mh - 1) / mh;
      for (int i = 0; i < s.components.length; i++) {
         ScanComponent c = s.components[i];
         // Blocks are allocated for whole MCUs, so there are padding blocks past the frame edge.
         // With mcusX 7 and h 2, stride is 14 blocks.
         c.stride = mcusX * c.h;
         c.blocks = new short[c.stride * mcusY * c.v][64];
      }
      BlockDecoder decoder = s.scanDecoder;
      // Ten entries is the JPEG limit on blocks in one MCU.
      short[][] mcu = new short[10][];
      do {
         decoder.reset(s);
         // A scan of one component goes block by block over its own size; others by MCU
         boolean one = (s.scanComponentCount == 1);
         // This counts the component's own blocks without MCU padding. A width of 50 gives 7
         // columns.
         int cols = one ? (s.scanComponents[0].width + 7) >> 3 : mcusX;
         int rows = one ? (s.scanComponents[0].height + 7) >> 3 : mcusY;
         for (int my = 0; my < rows; my++) {
            for (int mx = 0; mx < cols; mx++) {
               int n = 0;
               for (int i = 0; i < s.scanComponentCount; i++) {
                  ScanComponent c = s.scanComponents[i];
                  int h = one ? 1 : c.h, v = one ? 1 : c.v;
                  for (int y = 0; y < v; y++)
                     for (int x = 0; x < h; x++)
                        mcu[n++] = c.blocks[(my * v + y) * c.stride + mx * h + x];
               }
               // A false result ends every remaining scan. The image is then rendered from the
               // coefficients decoded so far.
               if (decoder.decodeBlock(s, mcu) == false)
                  return s.renderer.render(s);
            }
         }
      } while (next(s) == 0xDA);
      return s.renderer.render(s);
   }

   private static ImageDecoderState open(byte[] data) throws IOException {
      // The data must start with FF D8 (SOI). data[0] != -1 tests for 0xFF.
      if ((data.length < 2) || (data[0] != -1) || (data[1] != (byte) 0xD8))
         throw new IOException("Not a JPEG");
      // Must run before next, because the DQT parsing reads HuffmanUtil.zigzag.
      HuffmanUtil.prepare();
      ImageDecoderState s = new ImageDecoderState();
      s.buffer = data;
      // Despite their names, bitPosition is a byte offset and bitCount is the number of bytes left
      // after it.
      s.bitPosition = 2;
      s.bitCount = data.length - 2;
      s.renderer = new FrameRenderer();
      s.huffmanTables = new DecodeTables();
      s.quantTables = new IntArrays();
      s.scanDecoder = new ScanDecoder();
      return s;
   }

   /**
    * Finds the next marker from the input position and reads past it. Bytes skipped on the way
    * count in renderer.endOfData. -1 at the end of the input.
    */
   static int nextMarker(ImageDecoderState s) {
      byte[] d = s.buffer;
      int p = s.bitPosition, end = p + s.bitCount, m = -1;
      for (; p + 1 < end; p++) {
         // A marker is 0xFF followed by a byte that is neither 0 (a stuffed byte) nor 0xFF (fill).
         if ((d[p] == -1) && ((m = d[p + 1] & 255) != 0) && (m != 0xFF)) {
            p += 2;
            break;
         }
         m = -1;
         // Only non-0xFF bytes are counted as discarded.
         if (d[p] != -1)
            s.renderer.endOfData++;
      }
      // When no marker is found, p stops one byte short of the end.
      s.bitPosition = p;
      s.bitCount = end - p;
      return m;
   }

   private static int u16(byte[] d, int p) {
      return ((d[p] & 255) << 8) | (d[p + 1] & 255);
   }

   /**
    * Reads the segments up to the next scan, whose header it reads too (then 0xDA), or to the
    * end of the image (EOI or the end of the input, then -1).
    */
   private static int next(ImageDecoderState s) throws IOException {
      for (;;) {
         // A marker that fillBits or checkRestartMarker ran into mid-scan is handled before
         // searching for a new one.
         int m = (s.pendingMarker != 0) ? s.pendingMarker : nextMarker(s);
         s.pendingMarker = 0;
         if ((m < 0) || (m == 0xD9))
            return -1;
         // RSTn markers have no length field, so there is nothing to skip.
         if ((m & 0xF8) == 0xD0)
            continue;
         byte[] d = s.buffer;
         int p = s.bitPosition;
         // The length counts its own two bytes. A segment that runs past the input is treated like
         // EOI.
         if ((s.bitCount < 2) || (u16(d, p) > s.bitCount))
            return -1;
         int end = p + u16(d, p);
         // The position moves past the whole segment first; the parsing below uses only p and end.
         s.bitPosition = end;
         s.bitCount -= end - p;
         p += 2;
         if (m == 0xC4) {
            // DHT: DC tables go to tableData[0..3], AC tables to [4..7], as {counts, symbols}
            while (p < end) {
               byte[] counts = new byte[17];
               System.arraycopy(d, p, counts, 0, 17);
               int total = 0;
               for (int i = 1; i <= 16; i++)
                  total += counts[i] & 255;
               byte[] symbols = new byte[total];
               System.arraycopy(d, p + 17, symbols, 0, total);
               // The table byte stays in counts[0]. Its class bit selects the DC or AC set and its
               // low two bits select the table: 0x11 goes to slot 1 * 4 + 1 = 5.
               s.huffmanTables.tableData[((counts[0] >> 4) & 1) * 4 + (counts[0] & 3)] = new byte[][] { counts, symbols };
               p += 17 + total;
            }
         } else if (m == 0xDB) {
            // DQT: tables 0..3 in quantTables.first..fourth, in natural order
            while (p < end) {
               int t = d[p++] & 255;
               int[] q = new int[64];
               for (int k = 0; k < 64; k++) {
                  int v = d[p++] & 255;
                  // A nonzero precision nibble means the entry has 16-bit values.
                  if ((t >> 4) != 0)
                     v = (v << 8) | (d[p++] & 255);
                  // The file lists the values in zigzag order; zigzag[k] gives the natural
                  // position.
                  q[HuffmanUtil.zigzag[k]] = v;
               }
               t &= 3;
               if (t == 0) s.quantTables.first = q;
               else if (t == 1) s.quantTables.second = q;
               else if (t == 2) s.quantTables.third = q;
               else s.quantTables.fourth = q;
            }
         } else if (m == 0xDD) {
            // The DRI restart interval is kept in blockCount.
            s.blockCount = u16(d, p);
         } else if (m == 0xC2) {
            readFrame(s, d, p);
         } else if (((m & 0xF0) == 0xC0) && (m != 0xC8) && (m != 0xCC)) {
            throw new IOException("Not a progressive JPEG");
         } else if (m == 0xDA) {
            readScan(s, d, p);
            return m;
         }
      }
   }

   private static void readFrame(ImageDecoderState s, byte[] d, int p) throws IOException {
      // p points past the length field. The segment holds precision, then height at p + 1, width
      // at p + 3 and the component count at p + 5.
      int n = d[p + 5] & 255;
      if ((n != 1) && (n != 3))
         throw new IOException("Unsupported JPEG colours");
      s.frameHeight = u16(d, p + 1);
      s.frameWidth = u16(d, p + 3);
      s.components = new ScanComponent[n];
      s.coefficientBits = new int[n][64];
      s.scaleX = s.scaleY = 1;
      for (int i = 0; i < n; i++) {
         ScanComponent c = new ScanComponent();
         int q = p + 6 + i * 3;
         c.index = i;
         c.id = d[q] & 255;
         c.h = (d[q + 1] >> 4) & 15;
         c.v = d[q + 1] & 15;
         c.quant = d[q + 2] & 3;
         s.scaleX = Math.max(s.scaleX, c.h);
         s.scaleY = Math.max(s.scaleY, c.v);
         s.components[i] = c;
      }
      for (int i = 0; i < n; i++) {
         ScanComponent c = s.components[i];
         // Rounded up. A width of 101 with h 1 and scaleX 2 gives (101 + 1) / 2 = 51.
         c.width = (s.frameWidth * c.h + s.scaleX - 1) / s.scaleX;
         c.height = (s.frameHeight * c.v + s.scaleY - 1) / s.scaleY;
      }
   }

   private static void readScan(ImageDecoderState s, byte[] d, int p) {
      int ns = d[p++] & 255, n = 0;
      s.scanComponentCount = ns;
      for (int i = 0; i < ns; i++, p += 2) {
         ScanComponent c = null;
         for (int j = 0; j < s.components.length; j++)
            if (s.components[j].id == (d[p] & 255))
               c = s.components[j];
         c.dcTable = (d[p + 1] >> 4) & 15;
         c.acTable = d[p + 1] & 15;
         s.scanComponents[i] = c;
         // The blocks of an MCU, each marked with its component in the scan
         for (int k = (ns == 1) ? 1 : c.h * c.v; k > 0; k--)
            s.blockComponents[n++] = i;
      }
      s.blocksInMcu = n;
      // These are Ss, Se, Ah and Al of the scan header, in that order.
      s.spectralStart = d[p] & 255;
      s.spectralEnd = d[p + 1] & 255;
      s.approxHigh = (d[p + 2] >> 4) & 15;
      s.approxLow = d[p + 2] & 15;
   }
}
