package bralazo.logmanager;

/**
 * フェーズの長さを棒の長さに換算する尺度
 */
public class PhaseScale {
    public enum PHASE_SCALE_OPTION { NORMAL, SQRT, LOGSCALE }

    /**
     * @return the bar's fraction of the full width for a phase of this length
     */
    public static double ratio(PHASE_SCALE_OPTION option, long length, long maxLength) {
        switch (option) {
        case SQRT:
            return Math.sqrt(length) / Math.sqrt(maxLength);
        case LOGSCALE:
            return Math.log(1 + length) / Math.log(1 + maxLength);
        default:
            return (double) length / maxLength;
        }
    }
}
