/*
 * Parses five high-score entries out of the data string held by a HallOfFameScreen, fills its
 * name, padding, score and label arrays, then writes each entry back as records 1 to 5 of a record
 * store and repaints the screen. The loop consumes the data string one entry at a time through the
 * screen's static getters and setters, so while it runs the string holds only the part not yet
 * parsed.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class HighScoreTask implements Runnable {
    private final HallOfFameScreen canvas;

    HighScoreTask(HallOfFameScreen canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        // Entries are separated by '=' and their fields by '|'
        for (int index = 0; index < 5; index++) {
            // Takes the text before the first '=' as this entry, and the next statement drops that
            // text and its '=', so each pass sees the next entry. Five '='-terminated entries are
            // needed, or indexOf returns -1 and substring throws.
            String record = HallOfFameScreen.getData(this.canvas).substring(0,
                    HallOfFameScreen.getData(this.canvas).indexOf("="));
            HallOfFameScreen.setData(this.canvas, HallOfFameScreen.getData(this.canvas).substring(
                    HallOfFameScreen.getData(this.canvas).indexOf("=") + 1, HallOfFameScreen.getData(this.canvas).length()));
            // Within an entry, the name ends at the first '|', the padding runs to the second '|',
            // and the rest is the score.
            HallOfFameScreen.getNames(this.canvas)[index] = record.substring(0, record.indexOf("|"));
            String remainder = record.substring(record.indexOf("|") + 1, record.length());
            HallOfFameScreen.getPaddings(this.canvas)[index] = remainder.substring(0, remainder.indexOf("|"));
            String scoreOnly = remainder.substring(remainder.indexOf("|") + 1, remainder.length());
            HallOfFameScreen.getScores(this.canvas)[index] = scoreOnly.substring(0, scoreOnly.length());
            // Stored scores carry an offset of 10000, so "10042" becomes 42.
            int score = Integer.parseInt(HallOfFameScreen.getScores(this.canvas)[index]) - 10000;
            String formattedScore = new StringBuffer().append("").append(score).toString();
            // Each smaller threshold overwrites the previous result, so the padding always reaches
            // five digits. For example, 42 passes the first three tests and ends as "00042", and a
            // zero or negative score ends as "00000".
            if (score < 10000) {
                formattedScore = new StringBuffer().append("0").append(score).toString();
            }
            if (score < 1000) {
                formattedScore = new StringBuffer().append("00").append(score).toString();
            }
            if (score < 100) {
                formattedScore = new StringBuffer().append("000").append(score).toString();
            }
            if (score < 10) {
                formattedScore = new StringBuffer().append("0000").append(score).toString();
            }
            if (score <= 0) {
                formattedScore = "00000";
            }
            HallOfFameScreen.getLabels(this.canvas)[index] = new StringBuffer().append(index + 1).append(".")
                    .append(HallOfFameScreen.getNames(this.canvas)[index]).append("..").append(formattedScore).toString();
        }

        try {
            // The store is opened without creating it, so a missing store raises a
            // RecordStoreException and all the writes are skipped.
            this.canvas.recordStore = RecordStore.openRecordStore("Rekorlar", false);

            for (int index = 0; index < 5; index++) {
                String entry = new StringBuffer().append(HallOfFameScreen.getNames(this.canvas)[index])
                        .append(HallOfFameScreen.getPaddings(this.canvas)[index]).append(HallOfFameScreen.getScores(this.canvas)[index]).toString();
                // This compares the raw stored score, not the formatted one.
                if (HallOfFameScreen.getScores(this.canvas)[index].equals("00000")) {
                    entry = "           00000";
                }

                byte[] bytes = entry.getBytes();
                // Records 1 to 5 are replaced in place, so they must already exist.
                this.canvas.recordStore.setRecord(index + 1, bytes, 0, bytes.length);
            }

            this.canvas.recordStore.closeRecordStore();
        } catch (RecordStoreException exception) {
            System.out.println(new StringBuffer().append("hata4:").append(exception).toString());
        }

        // serviceRepaints blocks until the pending paint finishes, so the new labels are on screen
        // when run returns.
        this.canvas.repaint();
        this.canvas.serviceRepaints();
    }
}
