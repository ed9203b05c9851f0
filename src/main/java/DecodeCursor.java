/**
 * Working input position of one decode call: buffer[bitPosition] is the next byte, bitCount the
 * bytes left. HuffmanUtil leaves the refilled accumulator in nextBuffer and nextBitCount.
 */
final class DecodeCursor {
   /**
    * Set for each decode call; each BlockDecoder keeps its own cursor.
    */
   ImageDecoderState state;
   byte[] buffer;
   int bitPosition;
   int bitCount;
   int nextBuffer;
   int nextBitCount;
}
