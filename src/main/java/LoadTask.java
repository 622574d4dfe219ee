final class LoadTask implements Runnable {
   private final GameScreen2 owner;
   LoadTask(GameScreen2 owner) { this.owner = owner; }
   public final void run() {
      try { GameScreen2.load(owner); }
      catch (Exception ex) {}
      GameScreen2.finish(owner);
   }
}
