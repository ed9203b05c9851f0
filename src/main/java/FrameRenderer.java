/**
 * Turns the decoded coefficients into pixels: dequantises, runs the inverse DCT, upsamples the
 * components to the frame's size and converts YCbCr (or grey) to RGB. endOfData counts the input
 * bytes that were discarded while looking for markers.
 */
final class FrameRenderer {
   int endOfData;

   /** COS[u * 8 + x]: C(u) / 2 * cos((2x + 1) u pi / 16), scaled by 4096. */
   private static final int[] COS = new int[64];

   static {
      for (int u = 0; u < 8; u++)
         for (int x = 0; x < 8; x++)
            COS[u * 8 + x] = (int) Math.floor(0.5 + 4096 * ((u == 0) ? Math.sqrt(0.125) : 0.5)
                  * Math.cos((2 * x + 1) * u * Math.PI / 16));
   }

   /**
    * Scratch space reused by every idct call of this renderer.
    */
   private final int[] tmp = new int[64];

   RGBImage render(ImageDecoderState s) {
      int w = s.frameWidth, h = s.frameHeight;
      ScanComponent[] f = s.components;
      byte[][] planes = new byte[f.length][];
      for (int i = 0; i < f.length; i++) {
         ScanComponent c = f[i];
         int t = c.quant;
         IntArrays a = s.quantTables;
         int[] q = (t == 0) ? a.first : (t == 1) ? a.second : (t == 2) ? a.third : a.fourth;
         // A plane row holds stride * 8 samples, including the padding blocks.
         int sw = c.stride * 8;
         planes[i] = new byte[c.blocks.length * 64];
         for (int b = 0; b < c.blocks.length; b++) {
            // Block b lies at block row b / stride and block column b % stride. With stride 14,
            // block 15 starts 8 rows down and 8 samples in.
            idct(c.blocks[b], q, planes[i], (b / c.stride) * 8 * sw + (b % c.stride) * 8, sw);
            // The coefficients are released as each block is rendered, so a state can be rendered
            // only once.
            c.blocks[b] = null;
         }
      }
      int[] rgb = new int[w * h];
      for (int y = 0, o = 0; y < h; y++) {
         for (int x = 0; x < w; x++, o++) {
            int luma = sample(s, f[0], planes[0], x, y);
            if (f.length == 1) {
               // Multiplying by 0x010101 copies the grey value into all three channels.
               rgb[o] = 0xFF000000 | (luma * 0x010101);
            } else {
               int cb = sample(s, f[1], planes[1], x, y) - 128;
               int cr = sample(s, f[2], planes[2], x, y) - 128;
               // JFIF YCbCr-to-RGB in 16.16 fixed point. 91881 is 1.402 * 65536, 22554 is 0.34414
               // * 65536, 46802 is 0.71414 * 65536 and 116130 is 1.772 * 65536.
               rgb[o] = 0xFF000000 | (clamp(luma + ((91881 * cr + 32768) >> 16)) << 16)
                     | (clamp(luma + ((32768 - 22554 * cb - 46802 * cr) >> 16)) << 8)
                     | clamp(luma + ((116130 * cb + 32768) >> 16));
            }
         }
      }
      return new RGBImage(rgb, w, h);
   }

   /**
    * The component's sample at the frame position x, y: between its samples around that point,
    * weighted by distance (sample centres are aligned as in JFIF); edge samples repeat outwards.
    */
   private static int sample(ImageDecoderState s, ScanComponent c, byte[] plane, int x, int y) {
      int dx = 2 * s.scaleX, dy = 2 * s.scaleY;
      // fx and fy are in units of 1 / dx of a component sample and are never negative. At full
      // resolution (h = scaleX = 1), fx = 2x + 2, so x0 = x and the weight fx % 2 = 0 picks sample
      // x exactly. With scaleX 2 and h 1, x = 1 gives x0 = 0 with weights 3 and 1.
      int fx = (2 * x + 1) * c.h + s.scaleX, fy = (2 * y + 1) * c.v + s.scaleY;
      int x0 = fx / dx - 1, y0 = fy / dy - 1, sw = c.stride * 8;
      int r0 = limit(y0, c.height) * sw, r1 = limit(y0 + 1, c.height) * sw;
      int c0 = limit(x0, c.width), c1 = limit(x0 + 1, c.width);
      fx %= dx;
      fy %= dy;
      int top = (dx - fx) * (plane[r0 + c0] & 255) + fx * (plane[r0 + c1] & 255);
      int bottom = (dx - fx) * (plane[r1 + c0] & 255) + fx * (plane[r1 + c1] & 255);
      // Adding half the total weight rounds the result to the nearest integer.
      return ((dy - fy) * top + fy * bottom + dx * dy / 2) / (dx * dy);
   }

   private static int limit(int v, int n) {
      return (v < 0) ? 0 : (v >= n) ? n - 1 : v;
   }

   private static int clamp(int v) {
      return (v < 0) ? 0 : (v > 255) ? 255 : v;
   }

   /** Dequantises one block and writes its 8x8 samples at out[off], rows stride apart. */
   private void idct(short[] in, int[] q, byte[] out, int off, int stride) {
      int[] t = tmp;
      for (int r = 0; r < 64; r += 8) {
         // An all-zero row skips the sums, and its output is (0 + 256) >> 9 = 0.
         boolean zero = true;
         for (int u = 0; u < 8; u++)
            zero &= (in[r + u] == 0);
         for (int x = 0; x < 8; x++) {
            int sum = 0;
            for (int u = 0; !zero && u < 8; u++)
               sum += in[r + u] * q[r + u] * COS[u * 8 + x];
            t[r + x] = (sum + 256) >> 9;
         }
      }
      for (int y = 0; y < 8; y++) {
         for (int x = 0; x < 8; x++) {
            int sum = 0;
            for (int v = 0; v < 8; v++)
               sum += t[v * 8 + x] * COS[v * 8 + y];
            // The two 4096 scalings make 2^24, removed as 9 + 15 shifts. The 128 undoes the level
            // shift.
            out[off + y * stride + x] = (byte) clamp(((sum + (1 << 14)) >> 15) + 128);
         }
      }
   }
}
