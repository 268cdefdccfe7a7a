/*
 * Extends a ZXing RSS data character with the finder pattern it was read against and a mutable
 * rank field.
 */
package app.barcode;

import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;

public final class DataCharacterWithPattern extends DataCharacter {

    public int rank;
    public final FinderPattern pattern;

    public DataCharacterWithPattern(int value, int checksumPortion, FinderPattern pattern) {
        super(value, checksumPortion);
        this.pattern = pattern;
    }
}
