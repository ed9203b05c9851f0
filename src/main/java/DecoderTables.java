/**
 * A Huffman table ready for decoding. values[b] is the length of the code that starts the 8 bits b
 * (0 when it is longer than 8) and symbols[b] its symbol. Longer codes are matched with maxCodes
 * (the largest code of each length) and offsets into huffval.
 */
final class DecoderTables {
   byte[] values = new byte[256];
   /**
    * Symbols above 127 read back negative from a byte; mask them with 0xff.
    */
   byte[] symbols = new byte[256];
   int[] maxCodes = new int[18];
   int[] offsets = new int[17];
   byte[] huffval;
}
