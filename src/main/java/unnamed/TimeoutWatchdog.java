package unnamed;

final class TimeoutWatchdog extends Thread {

    private int pollInterval = 100;
    private int timeout;
    private int elapsed;

    public TimeoutWatchdog(int timeout) {
        this.timeout = timeout;
        this.elapsed = 0;
    }

    public final void run() {
        System.out.println("timer running");

        while (true) {
            try {
                Thread.sleep(this.pollInterval);
            } catch (InterruptedException e) {
                continue;
            }

            TimeoutWatchdog watchdog = this;

            synchronized (this) {
                this.elapsed += this.pollInterval;

                if (this.elapsed > this.timeout) {
                    if (!NetSession.connected) {
                        System.out.println("connection timedout");
                        break;
                    }

                    try {
                        NetSession.connection.close();
                    } catch (Exception e) {
                    }

                    System.out.println("connection timedout close");
                    break;
                }
            }
        }
    }
}
