// Stand-in for ProfileInstaller's direct executor (Runnable::run).
package w1;

import java.util.concurrent.Executor;

public class b_2 implements Executor {
    @Override public void execute(Runnable command) { command.run(); }
}
