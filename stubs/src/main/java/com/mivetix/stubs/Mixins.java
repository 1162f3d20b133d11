// Stand-in for the loader's part of applying mixins: it reads the mixin configs and calls each @Inject handler by reflection where the stand-in game runs the target method.
package com.mivetix.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.GeneratorAdapter;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class Mixins {
    /** One @Inject handler: where it goes (HEAD, RETURN or TAIL) and the mixin object it runs on. */
    private record Hook(String mixin, Method handler, Object instance, String at, boolean cancellable) {}

    /** Hooks by "target class name#method name". */
    private static final Map<String, List<Hook>> HOOKS = new ConcurrentHashMap<>();
    private static final List<String> APPLIED = new ArrayList<>();
    private static final java.util.Set<Method> WARNED = ConcurrentHashMap.newKeySet();
    /** The object whose target method runs a handler now: an abstract mixin's @Shadow methods act on it. */
    private static final ThreadLocal<Object> TARGET = new ThreadLocal<>();

    private Mixins() {}

    /** The mixin classes applied so far, one line each. */
    public static List<String> applied() { return List.copyOf(APPLIED); }

    /**
     * Reads one mixin config (package plus its "mixins" and "client" lists) and takes the @Inject handlers of
     * each mixin class that can be instantiated. Interfaces (accessors) are skipped; an abstract mixin runs as a
     * subclass whose @Shadow methods call the target's method of the same name.
     */
    public static void loadConfig(ClassLoader loader, String resource) {
        JsonObject config;
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) {
                StandInGame.note("mixin config " + resource + " not found on the classpath");
                return;
            }
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            StandInGame.note("mixin config " + resource + " unreadable: " + e);
            return;
        }
        String pkg = config.has("package") ? config.get("package").getAsString() : "";
        // Only the "mixins" and "client" lists are read; a Mixin config's "server" list and its
        // other settings are ignored here.
        for (String list : new String[] {"mixins", "client"}) {
            JsonElement names = config.get(list);
            if (names == null || !names.isJsonArray()) continue;
            for (JsonElement name : (JsonArray) names) {
                apply(loader, pkg.isEmpty() ? name.getAsString() : pkg + "." + name.getAsString());
            }
        }
    }

    private static void apply(ClassLoader loader, String className) {
        List<String> targets = targetsOf(loader, className);
        Class<?> mixin;
        try {
            mixin = Class.forName(className, true, loader);
        } catch (Throwable e) {
            StandInGame.note("mixin " + className + " not loadable: " + e);
            return;
        }
        String simple = mixin.getSimpleName();
        if (mixin.isInterface()) {
            StandInGame.note("mixin " + simple + " is an interface (accessor/invoker): skipped");
            return;
        }
        Object instance;
        try {
            Class<?> concrete = Modifier.isAbstract(mixin.getModifiers()) ? shadowing(mixin) : mixin;
            Constructor<?> ctor = concrete.getDeclaredConstructor();
            ctor.setAccessible(true);
            // Handlers run on this one separate instance of the mixin class, unlike Mixin, which
            // merges the handler into the target class so that this is the target object; fields
            // declared in the mixin are therefore not fields of the target here.
            instance = ctor.newInstance();
        } catch (Throwable e) {
            StandInGame.note("mixin " + simple + " cannot be instantiated: " + e);
            return;
        }
        int count = 0;
        for (Method m : mixin.getDeclaredMethods()) {
            Inject inject = m.getAnnotation(Inject.class);
            if (inject == null) continue;
            m.setAccessible(true);
            for (String target : targets) {
                for (String method : inject.method()) {
                    // "tick()V" and "tick" both name the method tick.
                    int paren = method.indexOf('(');
                    // The descriptor is dropped, so a selector with one hooks every overload of
                    // that name, where Mixin matches only the described method.
                    String name = paren < 0 ? method : method.substring(0, paren);
                    checkTarget(loader, simple, m, target, name);
                    for (At at : inject.at()) {
                        HOOKS.computeIfAbsent(target + "#" + name, k -> new ArrayList<>())
                                .add(new Hook(simple, m, instance, at.value(), inject.cancellable()));
                        count++;
                    }
                }
            }
        }
        APPLIED.add(simple + " -> " + String.join(", ", targets) + " (" + count + " injection(s))");
        StandInGame.note("mixin " + simple + " applied to " + String.join(", ", targets));
    }

    /** A subclass of an abstract mixin whose abstract (@Shadow) methods hand their call to {@link #shadow}. */
    private static Class<?> shadowing(Class<?> mixin) throws ReflectiveOperationException {
        String superName = Type.getInternalName(mixin);
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cw.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, superName + "$StandIn", null, superName, null);
        GeneratorAdapter init = new GeneratorAdapter(Opcodes.ACC_PUBLIC,
                org.objectweb.asm.commons.Method.getMethod("void <init> ()"), null, null, cw);
        init.loadThis();
        init.invokeConstructor(Type.getType(mixin), org.objectweb.asm.commons.Method.getMethod("void <init> ()"));
        init.returnValue();
        init.endMethod();
        for (Method m : mixin.getDeclaredMethods()) {
            // Only abstract methods are forwarded to the target; @Shadow fields, which Mixin binds
            // to the target's fields, get nothing here.
            if (!Modifier.isAbstract(m.getModifiers())) continue;
            GeneratorAdapter g = new GeneratorAdapter(m.getModifiers() & ~Modifier.ABSTRACT,
                    org.objectweb.asm.commons.Method.getMethod(m), null, null, cw);
            g.push(m.getName());
            g.push(Type.getMethodDescriptor(m));
            g.loadArgArray();
            g.invokeStatic(Type.getType(Mixins.class),
                    org.objectweb.asm.commons.Method.getMethod("Object shadow (String, String, Object[])"));
            Type ret = Type.getReturnType(m);
            if (ret.getSort() == Type.VOID) g.pop();
            else g.unbox(ret);
            g.returnValue();
            g.endMethod();
        }
        cw.visitEnd();
        return MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineClass(cw.toByteArray());
    }

    /** A @Shadow method called from a handler: the method of that name and descriptor on the target that runs it. */
    public static Object shadow(String name, String descriptor, Object[] args) throws Throwable {
        Object target = TARGET.get();
        for (Class<?> c = target == null ? null : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name) || !Type.getMethodDescriptor(m).equals(descriptor)) continue;
                m.setAccessible(true);
                try {
                    return m.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        }
        throw new NoSuchMethodError("@Shadow " + name + descriptor + " not found on " + target);
    }

    /** Says when the stand-in target has no method of that name, or none whose parameters the handler takes. */
    private static void checkTarget(ClassLoader loader, String mixin, Method handler, String target, String name) {
        Class<?> targetClass;
        try {
            targetClass = Class.forName(target, false, loader);
        } catch (Throwable e) {
            StandInGame.note("mixin " + mixin + ": target " + target + " not found");
            return;
        }
        Class<?>[] hp = handler.getParameterTypes();
        boolean named = false;
        for (Method t : targetClass.getDeclaredMethods()) {
            if (!t.getName().equals(name)) continue;
            named = true;
            Class<?>[] tp = t.getParameterTypes();
            if (tp.length != hp.length - 1) continue;
            boolean fits = true;
            for (int i = 0; i < tp.length; i++) fits &= hp[i] == tp[i] || hp[i].isAssignableFrom(tp[i]);
            if (fits) return;
        }
        StandInGame.note("mixin " + mixin + "." + handler.getName() + ": " + (named
                ? "no " + name + "(..) of " + targetClass.getSimpleName() + " has the handler's parameters"
                : targetClass.getSimpleName() + " has no method " + name + " in the stand-in"));
    }

    /** The @Mixin targets, read from the class file: @Mixin is not visible to reflection. */
    private static List<String> targetsOf(ClassLoader loader, String className) {
        List<String> targets = new ArrayList<>();
        try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            if (in == null) return targets;
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            List<AnnotationNode> all = new ArrayList<>();
            if (node.invisibleAnnotations != null) all.addAll(node.invisibleAnnotations);
            if (node.visibleAnnotations != null) all.addAll(node.visibleAnnotations);
            for (AnnotationNode a : all) {
                if (!a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;") || a.values == null) continue;
                for (int i = 0; i < a.values.size(); i += 2) {
                    Object key = a.values.get(i);
                    Object value = a.values.get(i + 1);
                    if (!(value instanceof List<?> list)) continue;
                    for (Object v : list) {
                        if ("value".equals(key) && v instanceof Type t) targets.add(t.getClassName());
                        if ("targets".equals(key) && v instanceof String s) targets.add(s.replace('/', '.'));
                    }
                }
            }
        } catch (Exception e) {
            StandInGame.note("mixin " + className + ": class file unreadable: " + e);
        }
        return targets;
    }

    private static List<Hook> hooks(Object target, String method, String... ats) {
        List<Hook> found = new ArrayList<>();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Hook h : HOOKS.getOrDefault(c.getName() + "#" + method, List.of())) {
                for (String at : ats) if (h.at().equals(at)) found.add(h);
            }
        }
        return found;
    }

    /** Runs the HEAD handlers of target.method; true when one cancelled the call. */
    public static boolean atHead(Object target, String method, Object... args) {
        boolean cancelled = false;
        // Every HEAD handler runs even after one has cancelled, and the flags are OR-ed; in Mixin
        // the target returns right after the cancelling callback, so later HEAD injections do not
        // run.
        for (Hook h : hooks(target, method, "HEAD")) {
            CallbackInfo ci = new CallbackInfo(method, h.cancellable());
            call(h, target, args, ci);
            cancelled |= ci.isCancelled();
        }
        return cancelled;
    }

    /** Runs the RETURN and TAIL handlers of a void target.method. */
    public static void atReturn(Object target, String method, Object... args) {
        for (Hook h : hooks(target, method, "RETURN", "TAIL")) {
            call(h, target, args, new CallbackInfo(method, h.cancellable()));
        }
    }

    /** Runs the RETURN handlers of target.method that returns value; gives the value they leave. */
    public static <R> R returning(Object target, String method, R value, Object... args) {
        R result = value;
        for (Hook h : hooks(target, method, "RETURN", "TAIL")) {
            CallbackInfoReturnable<R> cir = new CallbackInfoReturnable<>(method, h.cancellable(), result);
            call(h, target, args, cir);
            result = cir.getReturnValue();
        }
        return result;
    }

    private static void call(Hook h, Object target, Object[] args, CallbackInfo ci) {
        Class<?>[] params = h.handler().getParameterTypes();
        // A handler must take exactly the target's arguments plus the callback; Mixin also accepts
        // a handler that takes only the callback, which this stub skips with a note.
        if (params.length != args.length + 1 || !params[args.length].isInstance(ci)) {
            if (WARNED.add(h.handler())) StandInGame.note("mixin " + h.mixin() + "." + h.handler().getName() + " takes " + params.length
                    + " parameter(s), the target passes " + args.length + " and a " + ci.getClass().getSimpleName()
                    + ": not called");
            return;
        }
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = ci;
        Object outer = TARGET.get();
        TARGET.set(target);
        try {
            h.handler().invoke(h.instance(), all);
        } catch (InvocationTargetException e) {
            // In the game the exception would go up through the target method; here it is shown and the game goes on.
            StandInGame.note("mixin " + h.mixin() + "." + h.handler().getName() + " threw " + e.getCause());
            e.getCause().printStackTrace();
        } catch (IllegalAccessException | IllegalArgumentException e) {
            StandInGame.note("mixin " + h.mixin() + "." + h.handler().getName() + " not callable: " + e);
        } finally {
            TARGET.set(outer);
        }
    }
}
