final class StartupTask implements Runnable {
   private final GameScreen2 owner;
   StartupTask(GameScreen2 owner) { this.owner = owner; }
   public final void run() {
      try { GameScreen2.initialize(owner); }
      catch (Exception ex) {}
      GameScreen2.finish(owner);
   }
}
