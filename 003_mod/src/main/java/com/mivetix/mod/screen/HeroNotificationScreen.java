/*
 * Lists notifications from the NotificationManager singleton and lets the user filter them by
 * type, toggle a row's read state by clicking it, mark all as read, clear the list and page
 * through it. init fetches the filtered list into the visible field, clamps the scroll offset and
 * builds every widget. Any change to state goes through rebuild, which clears the widgets and runs
 * init again, so the list and the highlighted tab are refreshed together. renderHero, onPress and
 * hoveredRow share the same row geometry, so a drawn row, its hover highlight and its click target
 * always line up.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;

/**
 * Notification History screen.
 * <p>
 * Shows the in-memory {@link NotificationManager} timeline with:
 * <ul>
 *   <li>filter tabs: All / Info / Success / Warning / Error</li>
 *   <li>per-row type bar, unread dot, age, title, message</li>
 *   <li>click a row to toggle read state</li>
 *   <li>footer: Mark All Read, Clear All, ▲/▼ scroll, Close</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public class HeroNotificationScreen extends InputCompatScreen {

    /**
     * These labels are both the tab text and the values of activeFilter that filtered() switches
     * on, so a new label needs a matching case there or it shows every notification.
     */
    private static final String[] FILTERS = {"All", "Info", "Success", "Warning", "Error"};

    /**
     * The list band runs from y = LIST_TOP down to height - LIST_BOTTOM_GAP, and each of the three
     * row mappers turns a y into a row with (y - LIST_TOP) / ROW_HEIGHT, so changing one constant
     * moves all of them.
     */
    private static final int ROW_HEIGHT = 26;
    private static final int LIST_TOP = 60;
    private static final int LIST_BOTTOM_GAP = 52;

    private String activeFilter = "All";
    private int scrollOffset = 0;
    /**
     * Reassigned only in init, so rows and click indexes come from the last rebuild, while the
     * header counts are read from the manager every frame.
     */
    private List<NotificationManager.Notification> visible = List.of();

    public HeroNotificationScreen() {
        super(net.minecraft.network.chat.Component.literal("Notifications"));
    }

    @Override
    protected void init() {
        NotificationManager nm = NotificationManager.get();
        visible = filtered(nm);
        // Keeps the offset valid after the list shrinks, for example after Clear All or a switch
        // to a filter with fewer entries.
        clampScroll();
        Minecraft mc = Minecraft.getInstance();

        // Filter tabs
        for (int i = 0; i < FILTERS.length; i++) {
            final String f = FILTERS[i];
            // The active tab gets a marker prefix; tabs are 58 wide on a 62-pixel step starting at
            // x = 10.
            boolean active = f.equals(activeFilter);
            addRenderableWidget(Button.builder(
                    net.minecraft.network.chat.Component.literal((active ? "§a> " : "  ") + f),
                    btn -> switchFilter(f)).pos(10 + i * 62, 34).size(58, 18).build());
        }

        int footerY = height - 40;
        addRenderableWidget(Button.builder(net.minecraft.network.chat.Component.literal("Mark All Read"),
                btn -> { NotificationManager.get().markAllRead(); rebuild(); })
                .pos(10, footerY).size(86, 20).build());
        addRenderableWidget(Button.builder(net.minecraft.network.chat.Component.literal("Clear All"),
                btn -> { NotificationManager.get().clear(); rebuild(); })
                .pos(100, footerY).size(66, 20).build());
        addRenderableWidget(Button.builder(net.minecraft.network.chat.Component.literal("▲ Up"),
                btn -> scrollOffset = Math.max(0, scrollOffset - 1))
                .pos(width - 250, footerY).size(50, 20).build());
        // This cap uses the same formula as clampScroll: with 10 entries and 4 rows that fit, the
        // offset stops at 6. Up and Down only change scrollOffset without a rebuild, and the next
        // frame draws from the new offset.
        addRenderableWidget(Button.builder(net.minecraft.network.chat.Component.literal("▼ Down"),
                btn -> scrollOffset = Math.min(Math.max(0, visible.size() - maxVisibleRows()), scrollOffset + 1))
                .pos(width - 195, footerY).size(55, 20).build());
        addRenderableWidget(Button.builder(net.minecraft.network.chat.Component.literal("Close"),
                btn -> McCompat.setScreen(mc, null))
                .pos(width - 60, footerY).size(50, 20).build());
    }

    private List<NotificationManager.Notification> filtered(NotificationManager nm) {
        if ("All".equals(activeFilter)) return nm.getNotifications();
        NotificationManager.NotificationType type = switch (activeFilter) {
            case "Info" -> NotificationManager.NotificationType.INFO;
            case "Success" -> NotificationManager.NotificationType.SUCCESS;
            case "Warning" -> NotificationManager.NotificationType.WARNING;
            case "Error" -> NotificationManager.NotificationType.ERROR;
            // An unknown filter gives null, which falls back to the full list.
            default -> null;
        };
        return type != null ? nm.byType(type) : nm.getNotifications();
    }

    private void switchFilter(String filter) {
        activeFilter = filter;
        // Reset to zero so that a different filtered list starts at its top.
        scrollOffset = 0;
        rebuild();
    }

    private void rebuild() {
        // init adds every button again, so the old widgets must be removed first or each button
        // would be duplicated.
        clearWidgets();
        init();
    }

    private void clampScroll() {
        int max = Math.max(0, visible.size() - maxVisibleRows());
        scrollOffset = Math.min(Math.max(0, scrollOffset), max);
    }

    private int maxVisibleRows() {
        // At least one row even in a tiny window. Example: height 240 gives (240 - 60 - 52) / 26 =
        // 128 / 26 = 4 rows.
        return Math.max(1, (height - LIST_TOP - LIST_BOTTOM_GAP) / ROW_HEIGHT);
    }

    @Override
    protected void onPress(double mx, double my, int button) {
        // Only button 0 inside the vertical list band counts; there is no x check, so a click
        // anywhere across the width hits a row.
        if (button != 0 || my < LIST_TOP || my >= height - LIST_BOTTOM_GAP) return;
        // Example: my = 100 with scrollOffset 2 gives (100 - 60) / 26 = 1, plus 2, so the row
        // index is 3; indexes past the end are ignored.
        int row = (int) ((my - LIST_TOP) / ROW_HEIGHT) + scrollOffset;
        if (row >= 0 && row < visible.size()) {
            NotificationManager.get().toggleRead(visible.get(row));
            rebuild();
        }
    }

    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        renderSuperHero(gui, mouseX, mouseY, delta);
        Font font = Minecraft.getInstance().font;
        NotificationManager nm = NotificationManager.get();

        DrawStringCompat.draw(gui, font, "§l§dNotifications", 10, 6, 0xFF7C3AED);

        // Unread badge
        int unread = nm.unreadCount();
        String badge = String.valueOf(unread);
        // Badge width is the text width plus 4 pixels of padding on each side, right-aligned 12
        // pixels from the edge; its fill colour depends on whether anything is unread.
        int bw = font.width(badge) + 8;
        int bx = width - bw - 12;
        gui.fill(bx, 4, bx + bw, 18, unread > 0 ? 0xFFEF4444 : 0xFF4B5563);
        DrawStringCompat.draw(gui, font, badge, bx + 4, 7, 0xFFFFFFFF);

        DrawStringCompat.draw(gui, font, "§7" + visible.size() + " shown · " + nm.size() + " total · " + unread
                        + " unread · filter: " + activeFilter,
                10, 22, 0xFF9CA3AF);

        // With nothing to show, only the message is drawn and the method returns before the panel
        // and the scroll line.
        if (visible.isEmpty()) {
            String empty = "All".equals(activeFilter) ? "No notifications yet"
                    : "No " + activeFilter.toLowerCase()
                    + " notifications";
            DrawStringCompat.draw(gui, font, "§7" + empty, 10, LIST_TOP, 0xFF6B7280);
            return;
        }

        int listBottom = height - LIST_BOTTOM_GAP;
        gui.fill(8, LIST_TOP - 4, width - 8, listBottom, 0xFF16162A);
        gui.fill(8, LIST_TOP - 4, width - 8, LIST_TOP - 3, 0xFF2A2A4A);

        int rows = maxVisibleRows();
        for (int i = 0; i < rows; i++) {
            int idx = scrollOffset + i;
            // Stops early when fewer entries remain than there are rows.
            if (idx >= visible.size()) break;
            NotificationManager.Notification n = visible.get(idx);
            boolean read = nm.isRead(n);
            int y = LIST_TOP + i * ROW_HEIGHT;
            // hoveredRow uses the same mapping as onPress, so the highlighted row is the one a
            // click would toggle.
            if (idx == hoveredRow(mouseX, mouseY)) {
                gui.fill(9, y - 2, width - 9, y + ROW_HEIGHT - 4, 0xFF252545);
            }
            int typeColor = typeColor(n.type());
            // type color bar
            gui.fill(14, y, 18, y + 14, typeColor);
            // unread dot
            if (!read) gui.fill(22, y + 4, 26, y + 8, 0xFFA78BFA);

            String marker = read ? "§8" : "§f";
            // A null or blank title shows "(untitled)", cut to 34 characters.
            String title = truncate(n.title() == null || n.title().isBlank() ? "(untitled)" : n.title(), 34);
            DrawStringCompat.draw(gui, font, marker + title + "§7 · " + typeLabel(n.type()),
                    30, y, read ? 0xFF6B7280 : 0xFFFFFFFF);
            // relativeTime is called twice, once for the text and once to measure it, so the age
            // sits right-aligned 12 pixels from the edge.
            DrawStringCompat.draw(gui, font, "§8" + relativeTime(n.timestamp()),
                    width - 12 - font.width(relativeTime(n.timestamp())), y, 0xFF6B7280);

            // A null message becomes empty, and the second line is then skipped.
            String msg = truncate(n.message() == null ? "" : n.message(), 60);
            if (!msg.isEmpty()) {
                DrawStringCompat.draw(gui, font, (read ? "§8" : "§7") + msg, 30, y + 11, 0xFF9CA3AF);
            }
        }

        // Shown only when entries overflow: offset 6, 4 rows and 10 entries give "scroll: 7-10 of
        // 10".
        if (visible.size() > rows) {
            DrawStringCompat.draw(gui, font,
                    "§8scroll: " + (scrollOffset + 1) + "-" + Math.min(visible.size(), scrollOffset + rows)
                            + " of " + visible.size(),
                    10, listBottom + 2, 0xFF6B7280);
        }
    }

    private int hoveredRow(double mx, double my) {
        // Returns -1 outside the band, which never equals a list index; the x range 9..width-9
        // matches the highlight fill.
        if (mx < 9 || mx > width - 9 || my < LIST_TOP || my >= height - LIST_BOTTOM_GAP) return -1;
        return (int) ((my - LIST_TOP) / ROW_HEIGHT) + scrollOffset;
    }

    private static int typeColor(NotificationManager.NotificationType type) {
        // A null type gets the same colour as INFO.
        if (type == null) return 0xFF7C3AED;
        return switch (type) {
            case WARNING -> 0xFFFBBF24;
            case ERROR -> 0xFFEF4444;
            case SUCCESS -> 0xFF22C55E;
            case INFO -> 0xFF7C3AED;
        };
    }

    private static String typeLabel(NotificationManager.NotificationType type) {
        // A null type is labelled "info", matching its colour.
        return type == null ? "info" : type.name().toLowerCase();
    }

    private static String relativeTime(long ts) {
        long diff = System.currentTimeMillis() - ts;
        // A timestamp in the future counts as zero age, so no negative text is produced.
        if (diff < 0) diff = 0;
        // Sub-second ages show "1s ago" because of the max; 90,000 ms gives "1m ago" and 7,200,000
        // ms gives "2h ago".
        if (diff < 60_000L) return Math.max(1, diff / 1000L) + "s ago";
        if (diff < 3_600_000L) return (diff / 60_000L) + "m ago";
        if (diff < 86_400_000L) return (diff / 3_600_000L) + "h ago";
        return (diff / 86_400_000L) + "d ago";
    }

    private static String truncate(String text, int max) {
        if (text == null) return "";
        // The result never exceeds max: a 40-character title with max 34 keeps 33 characters plus
        // the ellipsis. max must be at least 1 for the substring.
        return text.length() <= max ? text : text.substring(0, max - 1) + "…";
    }
}
