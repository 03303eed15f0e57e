/*
 * Stand-in for the profiling agent (an outside tool, not part of the product).
 * premain gets "XML,LOGDIR/,NAME". Every method and constructor of a class that
 * is neither the JDK's nor named by a Class@name prefix of the XML's
 * PermissionPattern log="not" appends "THREADID<TAB>Class.method" to
 * LOGDIR/NAME.log on entry; a thread seen for the first time appends
 * "THREADID<TAB>name" to LOGDIR/NAME.thread. Javassist does the bytecode work.
 */
package stub;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import javassist.ClassPool;
import javassist.CtBehavior;
import javassist.CtClass;
import javassist.LoaderClassPath;
import javassist.Modifier;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Records method entries per thread: premain reads the Class name prefixes of PermissionPattern
 * elements marked log="not", opens the .log and .thread writers and registers the transformer
 * before any enter call can run. transform has Javassist prepend an enter call to non-abstract,
 * non-native behaviors of classes outside the skipped and filtered prefixes; enter shares the
 * class lock with the shutdown flush.
 */
public class ProfilingAgent implements ClassFileTransformer {
    private static final String[] SKIPPED = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "javassist.", "stub.ProfilingAgent"};

    private static PrintWriter log;
    private static PrintWriter threads;
    private static Set<Long> seen = new HashSet<Long>();

    private List<String> filters = new ArrayList<String>();

    public static void premain(String args, Instrumentation inst) throws Exception {
        String[] a = args.split(",");
        ProfilingAgent agent = new ProfilingAgent();
        NodeList patterns = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(a[0]))
                .getElementsByTagName("PermissionPattern");
        for (int i = 0; i < patterns.getLength(); i++) {
            Element pattern = (Element) patterns.item(i);
            NodeList classes = pattern.getElementsByTagName("Class");
            for (int j = 0; j < classes.getLength() && "not".equals(pattern.getAttribute("log")); j++)
                agent.filters.add(((Element) classes.item(j)).getAttribute("name"));
        }
        new File(a[1]).mkdirs();
        log = new PrintWriter(new FileWriter(a[1] + a[2] + ".log"));
        threads = new PrintWriter(new FileWriter(a[1] + a[2] + ".thread"));
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                synchronized (ProfilingAgent.class) {
                    log.flush();
                    threads.flush();
                }
            }
        });
        inst.addTransformer(agent);
    }

    public static synchronized void enter(String method) {
        Thread t = Thread.currentThread();
        if (seen.add(t.getId()))
            threads.println(t.getId() + "\t" + t.getName());
        log.println(t.getId() + "\t" + method);
    }

    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader == null || className == null)
            return null;
        String name = className.replace('/', '.');
        for (String prefix : SKIPPED)
            if (name.startsWith(prefix))
                return null;
        for (String prefix : filters)
            if (name.startsWith(prefix))
                return null;
        try {
            ClassPool pool = new ClassPool(true);
            pool.appendClassPath(new LoaderClassPath(loader));
            CtClass c = pool.makeClass(new ByteArrayInputStream(bytes));
            for (CtBehavior b : c.getDeclaredBehaviors()) {
                if ((b.getModifiers() & (Modifier.ABSTRACT | Modifier.NATIVE)) == 0)
                    b.insertBefore("stub.ProfilingAgent.enter(\"" + name + "." + b.getMethodInfo().getName() + "\");");
            }
            return c.toBytecode();
        } catch (Exception e) {
            System.err.println("agent: " + name + ": " + e);
            return null;
        }
    }
}
