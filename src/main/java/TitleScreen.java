public final class TitleScreen extends GameScreen {

    public TitleScreen() {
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
