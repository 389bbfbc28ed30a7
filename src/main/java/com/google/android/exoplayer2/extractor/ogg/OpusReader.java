/*
 * Parses Opus-in-Ogg packets for an Ogg extractor. The static check tells whether a packet starts
 * with the fixed signature b. The setup method turns the first header packet into an audio format
 * and afterwards screens later packets. Field c links the two setup branches and is cleared only
 * on reset, while the duration method derives a packet's length in microseconds from its leading
 * byte or bytes.
 */
package com.google.android.exoplayer2.extractor.ogg;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class OpusReader extends StreamReader {
  private static final int a = Util.h("Opus");
  private static final byte[] b = new byte[] {79, 112, 117, 115, 72, 101, 97, 100};

  /**
   * Set once the first header packet has produced the format; while false, the next setup call
   * parses its packet as that header.
   */
  private boolean c;

  /**
   * Returns false when oggPacket.b() is below the signature length; otherwise fills a buffer of
   * that length via oggPacket.a and reports whether it equals b byte for byte.
   */
  public static boolean a(ParsableByteArray oggPacket) {
    if (oggPacket.b() < b.length) {
      return false;
    }
    byte[] header = new byte[b.length];
    oggPacket.a(header, 0, b.length);
    return Arrays.equals(header, b);
  }

  @Override
  protected void a(boolean reset) {
    super.a(reset);
    if (reset) {
      c = false;
    }
  }

  @Override
  protected long b(ParsableByteArray oggPacket) {
    return b(a(oggPacket.a));
  }

  @Override
  protected boolean a(ParsableByteArray packet, long position, SetupData setupData) {
    if (!c) {
      // Channel count is byte 9 and pre-skip is a 16-bit little-endian value in bytes 10 and 11,
      // e.g. 0x38, 0x01 gives 0x0138 = 312 samples.
      byte[] headerBytes = Arrays.copyOf(packet.a, packet.c());
      int channelCount = headerBytes[9] & 0xFF;
      int preSkip = (headerBytes[11] & 0xFF) << 8 | (headerBytes[10] & 0xFF);
      List<byte[]> initializationData = new ArrayList<>(3);
      initializationData.add(headerBytes);
      // Initialization data order is header, pre-skip in ns, then 3840 samples as 80,000,000 ns;
      // the format always declares 48000 Hz.
      a(initializationData, preSkip);
      a(initializationData, 3840);
      setupData.a = Format.a(null, "audio/opus", null, -1, -1,
          channelCount, 48000, initializationData, null, 0, null);
      c = true;
      return true;
    } else {
      // Later packets report true only when packet.o() equals a; packet.c(0) runs before returning
      // in both cases.
      boolean headerPacket = packet.o() == a;
      packet.c(0);
      return headerPacket;
    }
  }

  // Converts a sample count at 48 kHz to nanoseconds and stores it in native byte order.
  private void a(List<byte[]> initializationData, int samples) {
    // The long literal keeps the product from overflowing int; 312 samples give 6,500,000 ns.
    long nanos = samples * 1000000000L / 48000L;
    byte[] bytes = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(nanos)
        .array();
    initializationData.add(bytes);
  }

  private long a(byte[] packet) {
    int toc = packet[0] & 0xFF;
    int frames;
    // Only code 3 reads packet[1], so such a packet must hold at least two bytes.
    switch (toc & 0x3) {
      case 0:
        frames = 1;
        break;
      case 1:
      case 2:
        frames = 2;
        break;
      default:
        frames = packet[1] & 0x3F;
        break;
    }
    // config is the top five bits, 0 to 31; toc 0xFC gives 1 frame, config 31, length 3, so 2500
    // << 3 = 20000 us.
    int config = toc >> 3;
    int length = config & 0x3;
    int frameDurationUs;
    if (config >= 16) {
      frameDurationUs = 2500 << length;
    } else if (config >= 12) {
      frameDurationUs = 10000 << (length & 0x1);
    } else if (length == 3) {
      frameDurationUs = 60000;
    } else {
      frameDurationUs = 10000 << length;
    }
    return (long) frames * frameDurationUs;
  }

}
