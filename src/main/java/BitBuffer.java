/**
 * The bit accumulator kept between calls: the low count bits of bits are not read yet.
 */
final class BitBuffer {
   int bits;
   /**
    * Bits above the low count bits are already read and are ignored.
    */
   int count;
}
