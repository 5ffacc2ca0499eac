// Stand-in for the host platform's request context: one context per thread, handed from a
// caller's thread to a worker with copyAndSet. It carries no data of its own here.
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void copyAndSet(RequestContext ctx) {
        CURRENT.set(ctx);
    }
}
