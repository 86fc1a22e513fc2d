/*
 * Runs AlertScheduler's scheduled check under Robolectric against an AppInterface built as a
 * dynamic proxy. The proxy's increment and decrement calls move a shared pending counter and count
 * each check that starts. Two rounds in a row must each start a check and bring the pending count
 * back to zero.
 */
package com.minolor.weather.alerts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.minolor.weather.util.AppInterface;
import com.minolor.weather.util.AppRegistry;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlertSchedulerTest {

    /**
     * One-element arrays let the anonymous handler change the counts while the fields stay final.
     */
    private final int[] pending = new int[1];
    private final int[] checks = new int[1];

    /** The host side: the pending-task counter; alerts are switched off, so a check ends at once. */
    private AppInterface host() {
        return (AppInterface) Proxy.newProxyInstance(AppInterface.class.getClassLoader(), new Class[] { AppInterface.class },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.equals("incrementAlertTasks")) {
                            pending[0]++;
                            checks[0]++;
                        } else if (name.equals("decrementAlertTasks")) {
                            pending[0]--;
                        } else if (name.equals("getAlertTaskCount")) {
                            return pending[0];
                        }
                        // Every other method answers by its return type. A null returned for a
                        // primitive boolean or int would throw NullPointerException when the proxy
                        // unboxes it.
                        Class<?> type = method.getReturnType();
                        if (type == boolean.class)
                            return false;
                        if (type == int.class)
                            return 0;
                        return null;
                    }
                });
    }

    /**
     * Idling the main looper runs the work the scheduler posted there. The loop then waits up to
     * 100 times 100 ms, ten seconds in all, until a new check has started and the pending count is
     * back at zero.
     */
    private void runScheduledCheck(Context context) throws InterruptedException {
        int before = checks[0];
        AlertScheduler.scheduleCheck(context, Object.class);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && (checks[0] == before || pending[0] != 0); i++)
            Thread.sleep(100);
    }

    @Test
    public void pendingCountComesDownSoTheNextRoundChecksAgain() throws Exception {
        AppRegistry.setAppInterface(host());
        Context context = RuntimeEnvironment.getApplication();

        runScheduledCheck(context);
        assertEquals(1, checks[0]);
        assertEquals(0, pending[0]);

        runScheduledCheck(context);
        assertEquals("a second round runs", 2, checks[0]);
        assertEquals(0, pending[0]);
    }
}
