/**
 * Bit reading and Huffman decoding for ScanDecoder, and the tables it shares.
 */
final class HuffmanUtil {
   /** Natural (row-major) position of each zigzag index; 16 extra entries hold 63 for bad data. */
   static int[] zigzag;
   /** A value of s bits below extendLimits[s] is negative: add extendOffsets[s]. */
   static int[] extendLimits;
   /**
    * For s = 3 the limit is 4 and the offset is -7, so the raw bits 010 (2) decode as -5.
    */
   static int[] extendOffsets;
   /** Set when the input ran out: the call that failed cannot be repeated with more data. */
   static boolean inputExhausted;

   private HuffmanUtil() {
   }

   /** Builds the static tables once. */
   static synchronized void prepare() {
      if (zigzag != null)
         return;
      int[] z = new int[80];
      for (int i = 0, x = 0, y = 0; i < 80; i++) {
         // Entries 64 to 79 hold 63, so an index past the block from bad data stays inside it.
         z[i] = (i < 64) ? y * 8 + x : 63;
         if (((x + y) & 1) == 0) {
            // Up and right
            if (x == 7) y++; else if (y == 0) x++; else { x++; y--; }
         } else {
            // Down and left
            if (y == 7) x++; else if (x == 0) y++; else { x--; y++; }
         }
      }
      extendLimits = new int[16];
      extendOffsets = new int[16];
      for (int s = 1; s < 16; s++) {
         extendLimits[s] = 1 << (s - 1);
         extendOffsets[s] = (-1 << s) + 1;
      }
      // zigzag is assigned last, so a non-null zigzag means all the tables are complete.
      zigzag = z;
   }

   /** Builds tables from the DC (or AC) table number idx that a DHT segment defined. */
   static void buildTables(ImageDecoderState imageCtx, boolean dc, int idx, DecoderTables tables)
   {
      byte[][] spec = imageCtx.huffmanTables.tableData[(dc ? 0 : 4) + idx];
      byte[] counts = spec[0];
      tables.huffval = spec[1];
      int p = 0, code = 0;
      for (int l = 1; l <= 16; l++) {
         // A symbol's index in huffval is its code plus offsets[l]. Two 2-bit codes 0 and 1 get
         // offsets[2] = 0.
         tables.offsets[l] = p - code;
         for (int n = counts[l] & 255; n > 0; n--, p++, code++) {
            // Codes of up to 8 bits fill every lookup entry that starts with them
            for (int j = code << (8 - l); (l <= 8) && (j < (code + 1) << (8 - l)); j++) {
               tables.values[j] = (byte) l;
               tables.symbols[j] = spec[1][p];
            }
         }
         // The largest code of length l. Codes of the next length continue from (code) << 1.
         tables.maxCodes[l] = code - 1;
         code <<= 1;
      }
      // A sentinel that no code reaches, so decoding stops at length 17.
      tables.maxCodes[17] = 0xFFFFF;
   }

   /**
    * Loads input bytes until 25 bits are held, the input ends or a marker is met (kept in
    * state.pendingMarker). At a marker, missing bits read as zeros and the scan stalls. False when the
    * input ends before nbits are held.
    */
   static boolean fillBits(DecodeCursor cursor, int buffer, int count, int nbits)
   {
      ImageDecoderState s = cursor.state;
      byte[] data = cursor.buffer;
      int pos = cursor.bitPosition, end = pos + cursor.bitCount;
      // count is below 25 before each byte is added, so it never exceeds 32 bits, which is what an
      // int holds.
      while ((count < 25) && (s.pendingMarker == 0)) {
         int q = pos;
         // Runs of 0xFF are skipped together.
         while ((q < end) && (data[q] == -1))
            q++;
         if (q == end) {
            // At the end of the input, the bits already held still count when they are enough.
            if (nbits > count) {
               inputExhausted = true;
               return false;
            }
            break;
         }
         int b = data[q] & 255;
         boolean afterFF = (q > pos);
         pos = q + 1;
         if (afterFF) {
            // After 0xFF, a zero is a stuffed byte and anything else a marker
            if (b != 0) {
               s.pendingMarker = b;
               break;
            }
            // The pair 0xFF 0x00 yields the data byte 0xFF.
            b = 0xFF;
         }
         buffer = (buffer << 8) | b;
         count += 8;
      }
      if (nbits > count) {
         // Cut short by a marker: the rest reads as zeros
         s.scanDecoder.stalled = true;
         // The zeros are appended at the low end. With count 3 the buffer shifts by 22.
         buffer <<= 25 - count;
         count = 25;
      }
      cursor.bitPosition = pos;
      cursor.bitCount = end - pos;
      cursor.nextBuffer = buffer;
      cursor.nextBitCount = count;
      return true;
   }

   /**
    * Decodes one Huffman symbol whose code has at least minBits bits. -1 when the input ran out;
    * a code longer than 16 bits is bad data and reads as 0.
    */
   static int decodeHuffman(DecodeCursor cursor, int buffer, int count, DecoderTables tables, int minBits)
   {
      int l = minBits;
      if (count < l) {
         if (fillBits(cursor, buffer, count, l) == false)
            return -1;
         buffer = cursor.nextBuffer;
         count = cursor.nextBitCount;
      }
      count -= l;
      int code = (buffer >> count) & ((1 << l) - 1);
      // The code grows by one bit at a time until it is no larger than the largest code of its
      // length.
      while (code > tables.maxCodes[l]) {
         if (count < 1) {
            if (fillBits(cursor, buffer, count, 1) == false)
               return -1;
            buffer = cursor.nextBuffer;
            count = cursor.nextBitCount;
         }
         code = (code << 1) | ((buffer >> --count) & 1);
         l++;
      }
      cursor.nextBuffer = buffer;
      cursor.nextBitCount = count;
      return (l > 16) ? 0 : tables.huffval[code + tables.offsets[l]] & 255;
   }

   /**
    * Reads the marker due at a restart. An RSTn is consumed; any other marker stays in pendingMarker,
    * so the rest of the scan stalls. False when the input ended.
    */
   static boolean checkRestartMarker(ImageDecoderState imageCtx)
   {
      int m = (imageCtx.pendingMarker != 0) ? imageCtx.pendingMarker : FrameDecoder.nextMarker(imageCtx);
      if (m < 0) {
         inputExhausted = true;
         return false;
      }
      // An RSTn is consumed; any other marker is left pending.
      imageCtx.pendingMarker = ((m & 0xF8) == 0xD0) ? 0 : m;
      return true;
   }
}
