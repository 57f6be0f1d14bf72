package LordaNix;

public class SoundManager { // Empty hooks; neither method does anything

    public SoundManager() {
    }

    /**
     * Callers may notify freely; the id is ignored and nothing is recorded.
     */
    public void stop(int id) {
    }

    public void play(int id) {
    }

}
