public final class PauseScreen extends GameScreen {

    public PauseScreen() {
        super(1);
    }

    public final void start(int world) {
    }

    public final void update() {
    }

    public final boolean handleInput() {
        return false;
    }

    protected final void buildBoard() {
    }
}
