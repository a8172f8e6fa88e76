/*
 * Maps between byte positions and playback times from a table of scaled offsets indexed 0 to 99.
 * Entry i gives the position reached at i percent of durationUs, on a 0 to 256 scale of dataSize.
 * Both directions interpolate linearly between neighbouring entries, using 256 as the end point
 * past entry 99. Without a table nothing is seekable: positions map to time 0, and every seek
 * lands on the first frame.
 */
package unnamed;

/**
 * {@link SeekMap} implementation for seeking based on the Xing table.
 */
public final class XingSeekMap implements SeekMap {

    public final long dataSize;
    public final long dataStart;
    public final long durationUs;
    public final int bitrate;
    public final long dataEnd;
    public final int headerSize;
    public final long[] seekTable;

    public XingSeekMap(long dataStart, int headerSize, long durationUs, int bitrate,
            long dataSize, long[] seekTable) {
        this.dataStart = dataStart;
        this.headerSize = headerSize;
        this.durationUs = durationUs;
        this.bitrate = bitrate;
        this.dataSize = dataSize;
        this.seekTable = seekTable;
        // A dataSize of -1 marks an unknown length, and dataEnd then stays -1 too.
        dataEnd = dataSize == -1L ? -1L : (dataStart + dataSize);
    }

    @Override
    public long getTimeUs(long position) {
        // Positions up to dataStart + headerSize, the first frame, map to time 0.
        long positionOffset = position - dataStart;
        if (isSeekable() && positionOffset > headerSize) {
            long[] seekTable = this.seekTable;
            seekTable.getClass();
            // Example: with durationUs 10,000,000, dataSize 1000 and offset 500, the scaled
            // position is 128. If the search returns entry 49 and entries 49 and 50 hold 125 and
            // 131, the time is 4,900,000 plus half of 100,000, which gives 4,950,000 µs.
            double scaledPosition = positionOffset * 256.0 / dataSize;
            int prevTableIndex = Util.binarySearchFloor(seekTable, (long) scaledPosition, true);
            long prevTimeUs = prevTableIndex * durationUs / 100L;
            long prevScaledPosition = seekTable[prevTableIndex];
            int nextTableIndex = prevTableIndex + 1;
            long nextTimeUs = durationUs * nextTableIndex / 100L;
            long nextScaledPosition;
            // Past the last entry, 99, the next point is the end of the data, at scale 256 and
            // time durationUs.
            if (prevTableIndex == 99) {
                nextScaledPosition = 256L;
            } else {
                nextScaledPosition = seekTable[nextTableIndex];
            }
            // Interpolate between the two neighbouring table entries.
            double fraction = prevScaledPosition == nextScaledPosition ? 0.0
                    : (scaledPosition - prevScaledPosition) / (nextScaledPosition - prevScaledPosition);
            return Math.round(fraction * (nextTimeUs - prevTimeUs)) + prevTimeUs;
        }
        return 0L;
    }

    @Override
    public boolean isSeekable() {
        return seekTable != null;
    }

    @Override
    public SeekPoints getSeekPoints(long timeUs) {
        if (!isSeekable()) {
            SeekPoint startPoint = new SeekPoint(0, dataStart + headerSize);
            return new SeekPoints(startPoint, startPoint);
        }
        timeUs = Util.clamp(timeUs, 0, durationUs);
        // Example: 2,550,000 µs out of 10,000,000 is 25.5 percent. With entries 25 and 26 holding
        // 60 and 70, offsetPercent is 65, and the seek lands 65/256 of dataSize after dataStart.
        double percent = (timeUs * 100d) / durationUs;
        double offsetPercent = 0d;
        if (percent <= 0.0) {
            offsetPercent = 0;
        } else if (percent >= 100.0) {
            offsetPercent = 256;
        } else {
            int left = (int) percent;
            long[] seekTable = this.seekTable;
            seekTable.getClass();
            double leftOffset = seekTable[left];
            double rightOffset = left == 99 ? 256 : seekTable[left + 1];
            // Interpolate.
            offsetPercent = leftOffset + ((percent - left) * (rightOffset - leftOffset));
        }
        // The offset is kept between headerSize and dataSize - 1, so a seek never lands inside the
        // header or past the last data byte.
        long seekPosition = dataStart + Util.clamp(Math.round((offsetPercent / 256d) * dataSize), headerSize, dataSize - 1);
        SeekPoint point = new SeekPoint(timeUs, seekPosition);
        return new SeekPoints(point, point);
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }

    @Override
    public int getBitrate() {
        return bitrate;
    }

    @Override
    public long getDataEndPosition() {
        return dataEnd;
    }

    @Override
    public long getFirstFramePosition() {
        return dataStart + headerSize;
    }
}
