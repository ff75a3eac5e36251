/*
 * Singleton component whose a method gets the Executor qualified by n7.d_2 from the container,
 * gives it to n_2.d with a message, then casts and wraps it with d2_2.a.
 */
package executors;

import java.util.concurrent.Executor;

import ob.n_2;

import q7.f_2;
import q7.l_2;
import q7.p0_2;

import xb.d2_2;
import xb.q0_2;

public final class UiExecutorComponent implements l_2 {
    public static final UiExecutorComponent INSTANCE = new UiExecutorComponent();

    @Override
    public final q0_2 a(f_2 container) {
        Object executor = container.h(p0_2.a(n7.d_2.class, Executor.class));
        n_2.d(executor, "c.get(Qualified.qualifie\u2026a, Executor::class.java))");
        return d2_2.a((Executor) executor);
    }
}
