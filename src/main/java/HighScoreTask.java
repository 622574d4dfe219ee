import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class HighScoreTask implements Runnable {
    private final HelpScreen2 canvas;

    HighScoreTask(HelpScreen2 canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        // Entries are separated by '=' and their fields by '|'
        for (int index = 0; index < 5; index++) {
            String record = HelpScreen2.getData(this.canvas).substring(0,
                    HelpScreen2.getData(this.canvas).indexOf("="));
            HelpScreen2.setData(this.canvas, HelpScreen2.getData(this.canvas).substring(
                    HelpScreen2.getData(this.canvas).indexOf("=") + 1, HelpScreen2.getData(this.canvas).length()));
            HelpScreen2.getNames(this.canvas)[index] = record.substring(0, record.indexOf("|"));
            String remainder = record.substring(record.indexOf("|") + 1, record.length());
            HelpScreen2.getInitials(this.canvas)[index] = remainder.substring(0, remainder.indexOf("|"));
            String scoreOnly = remainder.substring(remainder.indexOf("|") + 1, remainder.length());
            HelpScreen2.getScores(this.canvas)[index] = scoreOnly.substring(0, scoreOnly.length());
            int score = Integer.parseInt(HelpScreen2.getScores(this.canvas)[index]) - 10000;
            String formattedScore = new StringBuffer().append("").append(score).toString();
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
            HelpScreen2.getLabels(this.canvas)[index] = new StringBuffer().append(index + 1).append(".")
                    .append(HelpScreen2.getNames(this.canvas)[index]).append("..").append(formattedScore).toString();
        }

        try {
            this.canvas.recordStore = RecordStore.openRecordStore("Rekorlar", false);

            for (int index = 0; index < 5; index++) {
                String entry = new StringBuffer().append(HelpScreen2.getNames(this.canvas)[index])
                        .append(HelpScreen2.getInitials(this.canvas)[index]).append(HelpScreen2.getScores(this.canvas)[index]).toString();
                if (HelpScreen2.getScores(this.canvas)[index].equals("00000")) {
                    entry = "           00000";
                }

                byte[] bytes = entry.getBytes();
                this.canvas.recordStore.setRecord(index + 1, bytes, 0, bytes.length);
            }

            this.canvas.recordStore.closeRecordStore();
        } catch (RecordStoreException exception) {
            System.out.println(new StringBuffer().append("hata4:").append(exception).toString());
        }

        this.canvas.repaint();
        this.canvas.serviceRepaints();
    }
}
