/*
 * Builds a snapshot of the host's CPU, GPU, memory, OS and graphics-API capabilities, then offers
 * tier checks and a one-line summary over that snapshot. detect() runs a series of private probes.
 * Each probe reads JVM system properties, environment variables, the platform management bean,
 * reflective AWT or LWJGL calls, or, on Windows, the output of wmic and dxdiag processes. The
 * probes catch exceptions and fall back to values such as "Unknown", 0 or false. The record is
 * immutable once built, and hasDedicatedGpu, isLowEnd, isHighEnd and summary only read its fields.
 */
package com.mivetix.api.performance.hardware;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Method;

/**
 * Detected hardware information.
 *
 * <p>Fields are populated by {@link #detect()}.
 */
public record HardwareInfo(
    // CPU
    String cpuName,
    int cpuCores,
    int cpuThreads,
    long cpuFrequencyMhz,

    // GPU
    String gpuName,
    String gpuVendor,
    long gpuMemoryMb,

    // System
    long totalRamMb,
    String osName,
    String osArch,
    String javaVersion,

    // Capabilities
    boolean supportsVulkan,
    boolean supportsDirectX,
    String openGlVersion
) {
    /**
     * Detect actual system hardware.
     */
    public static HardwareInfo detect() {
        // The probes run independently of one another, except that detectGpuVendor calls
        // detectGpuName again, so GPU name detection, including any wmic process, runs twice per
        // detect().
        String cpuName = detectCpuName();
        // availableProcessors reports the logical processors visible to the JVM, and that same
        // number is stored as both cores and threads.
        int cpuCores = Runtime.getRuntime().availableProcessors();
        int cpuThreads = cpuCores; // Java can't reliably distinguish physical vs logical
        long cpuFreq = detectCpuFrequency();

        String gpuName = detectGpuName();
        String gpuVendor = detectGpuVendor();
        long gpuMemory = detectGpuMemory();

        long totalRam = detectTotalRam();
        String osName = System.getProperty("os.name", "Unknown");
        String osArch = System.getProperty("os.arch", "Unknown");
        String javaVersion = System.getProperty("java.version", "Unknown");

        boolean vulkan = detectVulkanSupport();
        boolean directX = detectDirectXSupport();
        String openGl = detectOpenGlVersion();

        return new HardwareInfo(
            cpuName, cpuCores, cpuThreads, cpuFreq,
            gpuName, gpuVendor, gpuMemory,
            totalRam, osName, osArch, javaVersion,
            vulkan, directX, openGl
        );
    }

    private static String detectCpuName() {
        try {
            // Try to get processor info via MXBean
            OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
            String arch = osBean.getArch();
            int procs = osBean.getAvailableProcessors();

            // Try to get a more descriptive name
            String cpuModel = System.getenv().getOrDefault("PROCESSOR_IDENTIFIER", 
                    System.getProperty("os.arch", "Unknown"));

            // The environment variable wins when present; otherwise the os.arch property stands
            // in, and a synthetic name is built only when the chosen string is four characters or
            // shorter. With os.arch "x86" and 8 processors the result is "x86 8-Core Processor",
            // while "amd64" is returned as is.
            if (cpuModel != null && cpuModel.length() > 4) {
                return cpuModel;
            }
            return arch + " " + procs + "-Core Processor";
        } catch (Exception e) {
            return "Unknown CPU";
        }
    }

    private static long detectCpuFrequency() {
        try {
            Object osBean = ManagementFactory.getOperatingSystemMXBean();
            // A non-zero result needs the bean's class name to contain com.sun.management and the
            // class to expose a public getCpuFrequency returning a Number; any other case ends at
            // 0.
            if (osBean.getClass().getName().contains("com.sun.management")) {
                // Try getting via reflection for Sun/Oracle JVM
                try {
                    Method m = osBean.getClass().getMethod("getCpuFrequency");
                    Object result = m.invoke(osBean);
                    return result instanceof Number n ? n.longValue() : 0;
                } catch (Exception ignored) {
                    // Method not available
                }
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private static String detectGpuName() {
        // Sources are tried in order: two Java2D properties, then AWT's default screen device,
        // then on Windows the wmic video-controller name listing.
        try {
            // Check Java2D system properties first
            String glRenderer = System.getProperty("sun.java2d.opengl.fbobject", "");
            if (!glRenderer.isEmpty()) {
                return glRenderer;
            }

            // The default doubles as a sentinel, so an unset property fails the equality test and
            // is skipped.
            String java2d = System.getProperty("sun.java2d.renderer", "Unknown GPU");
            if (!java2d.equals("Unknown GPU") && !java2d.isEmpty()) {
                return java2d;
            }

            // Try using AWT
            Method method = Class.forName("java.awt.GraphicsEnvironment")
                    .getMethod("getLocalGraphicsEnvironment");
            // AWT is reached by reflection, and an exception anywhere in this chain, such as in a
            // headless environment, jumps straight to the OS-level fallback.
            Object ge = method.invoke(null);

            method = ge.getClass().getMethod("getDefaultScreenDevice");
            Object gd = method.invoke(ge);

            // Accelerated memory of the default screen device
            method = gd.getClass().getMethod("getAvailableAcceleratedMemory");
            long accelMem = (Long) method.invoke(gd);

            // Try to get vendor info
            String vendor = System.getProperty("sun.java2d.renderer", "");
            if (!vendor.isEmpty()) return vendor + " GPU";

            // Bytes are divided by 1048576 to get MB, e.g. 268435456 bytes gives "Accelerated GPU
            // (256MB)". A value of 0 or less falls through to the OS-level probe.
            if (accelMem > 0) return "Accelerated GPU (" + (accelMem / 1048576) + "MB)";
        } catch (Exception ignored) {}

        // Try OS-level detection
        String os = System.getProperty("os.name", "").toLowerCase();
        if (os.contains("win")) {
            try {
                Process process = Runtime.getRuntime().exec(new String[]{"wmic", "path", "win32_videocontroller", "get", "name"});
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // wmic prints a "Name" header and then one row per adapter; the first
                    // non-blank, non-header row is returned, so only the first listed adapter is
                    // reported.
                    if (!line.isEmpty() && !line.equalsIgnoreCase("Name")) {
                        reader.close();
                        process.destroy();
                        return line;
                    }
                }
                reader.close();
                process.destroy();
            } catch (Exception ignored) {}
        }

        return "Unknown GPU";
    }

    private static String detectGpuVendor() {
        // Substrings are matched on the lowercased name in a fixed order, and the first matching
        // vendor wins, so a name containing both "nvidia" and "intel" yields NVIDIA.
        String gpu = detectGpuName().toLowerCase();
        if (gpu.contains("nvidia") || gpu.contains("geforce") || gpu.contains("quadro")) return "NVIDIA";
        if (gpu.contains("amd") || gpu.contains("radeon") || gpu.contains("rx")) return "AMD";
        if (gpu.contains("intel") || gpu.contains("iris") || gpu.contains("hd graphics") || gpu.contains("uhd")) return "Intel";
        if (gpu.contains("apple") || gpu.contains("m1") || gpu.contains("m2") || gpu.contains("m3")) return "Apple";
        return "Unknown";
    }

    private static long detectGpuMemory() {
        try {
            String os = System.getProperty("os.name", "").toLowerCase();
            if (os.contains("win")) {
                // Only Windows is queried; every other OS returns 0. Rows are parsed as in the
                // name query, but a row that is not a plain integer is skipped and the loop moves
                // on to the next row.
                Process process = Runtime.getRuntime().exec(new String[]{"wmic", "path", "win32_videocontroller", "get", "AdapterRAM"});
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.equalsIgnoreCase("AdapterRAM")) {
                        try {
                            long bytes = Long.parseLong(line);
                            reader.close();
                            process.destroy();
                            // Integer division truncates, e.g. 4294967295 bytes gives 4095 MB.
                            return bytes / (1024 * 1024); // bytes -> MB
                        } catch (NumberFormatException ignored) {}
                    }
                }
                reader.close();
                process.destroy();
            }
        } catch (Exception ignored) {}
        return 0; // Unknown
    }

    private static long detectTotalRam() {
        try {
            OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
            // Try to get via reflection (Sun JVM)
            try {
                // getTotalMemorySize is looked up on the com.sun.management interface and invoked
                // on the platform bean. If the class or method is absent, or the result is not a
                // Number, the value falls back to the JVM's maximum heap size, which is a heap
                // limit rather than physical RAM.
                Method m = Class.forName("com.sun.management.OperatingSystemMXBean").getMethod("getTotalMemorySize");
                Object result = m.invoke(osBean);
                if (result instanceof Number n) {
                    return n.longValue() / (1024 * 1024); // bytes -> MB
                }
            } catch (Exception ignored) {
                // Method not available
            }
        } catch (Exception ignored) {}
        // Fallback: use max JVM memory as proxy
        return Runtime.getRuntime().maxMemory() / (1024 * 1024);
    }

    private static boolean detectVulkanSupport() {
        // Check for Vulkan loader
        try {
            String os = System.getProperty("os.name", "").toLowerCase();
            if (os.contains("win")) {
                // Check for the Vulkan SDK
                String vulkanSdk = System.getenv("VULKAN_SDK");
                // On Windows a non-empty VULKAN_SDK variable counts as support before the loader
                // library is tried; on any OS the jdk.tool.vulkan property is the last check.
                if (vulkanSdk != null && !vulkanSdk.isEmpty()) {
                    return true;
                }
                // Try loading vulkan-1
                try {
                    System.loadLibrary("vulkan-1");
                    return true;
                } catch (UnsatisfiedLinkError ignored) {}
            }
            // Check JVM flags for Vulkan hints
            String javaVulkan = System.getProperty("jdk.tool.vulkan", "");
            if (!javaVulkan.isEmpty()) return true;
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean detectDirectXSupport() {
        // DirectX is only considered available on Windows
        String os = System.getProperty("os.name", "").toLowerCase();
        if (os.contains("win")) {
            // Run dxdiag and check whether it produced its report file
            try {
                // dxdiag /t writes a text report under %TEMP%; support is inferred from that file
                // existing after the process exits, and the file is then deleted. If this step
                // throws, Windows still reports true.
                Process process = Runtime.getRuntime().exec(new String[]{"cmd", "/c", "dxdiag", "/t", System.getenv("TEMP") + "\\dx_diag_temp.txt"});
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                // Drain output without parsing it
                reader.lines().forEach(l -> {});
                // The check waits for the process to exit, since the report file may not exist
                // before dxdiag finishes.
                process.waitFor();
                File tempFile = new File(System.getenv("TEMP") + "\\dx_diag_temp.txt");
                if (tempFile.exists()) {
                    tempFile.delete();
                    return true;
                }
            } catch (Exception ignored) {}
            // Default to true on Windows if we can't determine
            return os.contains("win");
        }
        // Non-Windows systems report false.
        return false;
    }

    private static String detectOpenGlVersion() {
        try {
            // Check via system properties
            String glVersion = System.getProperty("sun.java2d.opengl", "");
            // The raw value of the sun.java2d.opengl property is returned whenever it is
            // non-empty.
            if (!glVersion.isEmpty()) {
                return glVersion;
            }
            // Try via LWJGL
            try {
                Method method = Class.forName("org.lwjgl.opengl.GL11")
                        .getMethod("glGetString", int.class);
                // GL_VERSION = 0x1F02
                String version = (String) method.invoke(null, 0x1F02);
                // A null result or any reflective failure, including LWJGL being absent, leads to
                // "Unknown".
                if (version != null) return version;
            } catch (Exception ignored) {}
            return "Unknown";
        } catch (Exception e) {
            return "Unknown";
        }
    }

    /**
     * Check if the system has a dedicated GPU (not integrated).
     */
    public boolean hasDedicatedGpu() {
        // This needs strictly more than 1024 MB of VRAM and a recognised vendor. Exactly 1024 MB
        // gives false, and so does the 0 that memory detection yields on every non-Windows host.
        return gpuMemoryMb > 1024 && !gpuVendor.equals("Unknown");
    }

    /**
     * Rough estimate of system tier.
     */
    public boolean isLowEnd() {
        // Either condition alone is enough, e.g. 8 cores with 3072 MB RAM counts as low-end.
        return totalRamMb < 4096 || cpuCores < 4;
    }

    public boolean isHighEnd() {
        // All conditions must hold, and hasDedicatedGpu also needs a known vendor, so 16384 MB
        // RAM, 8 cores and 4096 MB VRAM with vendor "Unknown" is not high-end. The two tiers
        // exclude each other, and a host may fit neither.
        return totalRamMb >= 16384 && cpuCores >= 6 && hasDedicatedGpu() && gpuMemoryMb >= 4096;
    }

    /**
     * Get a human-readable summary.
     */
    public String summary() {
        // Fallback values print as they are, e.g. "0 MHz" and "0MB VRAM" when those probes found
        // nothing.
        return String.format("%s (%d cores, %d MHz), %s %s (%dMB VRAM), %dMB RAM, %s %s, Java %s, "
                + "Vulkan=%s DX=%s GL=%s",
                cpuName, cpuCores, cpuFrequencyMhz,
                gpuVendor, gpuName, gpuMemoryMb,
                totalRamMb, osName, osArch, javaVersion,
                supportsVulkan, supportsDirectX, openGlVersion);
    }
}
