final class RepaintTask2 implements Runnable {
   private final GameScreen2 owner;
   RepaintTask2(GameScreen2 owner) { this.owner = owner; }
   public final void run() { owner.repaint(); owner.serviceRepaints(); }
}
