/*
 * Replaces the AE2 craft-confirmation screen with a plan view that shows the plan's materials
 * either as a filterable, scrollable list or as a zoomable dependency graph. Before each render,
 * updateBeforeRender reads the plan and the exact BigInteger amount maps through bridge casts on
 * the menu. It rebuilds the rows only when one of those source objects is replaced, and it pulls
 * the graph while the tree view is open. The list and the graph share one filter and search query,
 * and refreshFilter recomputes both from them. Layouts for large graphs are built on a background
 * executor and applied on the render thread by finishGraphView.
 */
package com.valdedex.client.plan;

import appeng.api.client.AEKeyRendering;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AmountFormat;
import appeng.api.stacks.GenericStack;
import appeng.client.gui.StackWithBounds;
import appeng.client.gui.me.crafting.CraftConfirmScreen;
import appeng.client.gui.style.StyleManager;
import appeng.client.gui.widgets.AE2Button;
import appeng.menu.me.crafting.CraftingPlanSummary;

import com.valdedex.ValdeDex;
import com.valdedex.Config;
import com.valdedex.ae2.AelisPlanGraphMenuBridge;
import com.valdedex.ae2.ForceCraftingMenuBridge;
import com.valdedex.client.CraftingPathPresentation;
import com.valdedex.client.CraftingPlanAmountFormatter;
import com.valdedex.client.CraftingStorageFormatter;
import com.valdedex.mixin.WidgetContainerAccessor;
import com.valdedex.network.ServerConfigSyncState;
import com.valdedex.plan.AelisPlanGraph;
import com.valdedex.runtime.AelisPlanningLog;
import com.github.valdedex.integration.ae2.AelisCalculationPath;
import com.github.valdedex.integration.ae2.AelisCalculationPathMenuBridge;
import com.github.valdedex.integration.ae2.CraftingCalculationProgressMenuBridge;
import com.github.valdedex.integration.ae2.CraftingCalculationProgressSnapshot;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

import org.lwjgl.glfw.GLFW;

/**
 * Built from an existing AE2 confirm screen and shares that screen's menu; it switches back to
 * that screen when the feature is disabled, the layout does not fit, the plan did not come from
 * the Aelis path, or the user asks for it.
 */
public final class AelisCraftConfirmScreen extends CraftConfirmScreen {
    /**
     * Text and fill colours, passed as packed ints straight to drawString and fill.
     */
    private static final int INK = -13356221, MUTED = -9014135, PINK = -1544281;
    private static final int CYCLIC_INK = -7650965;
    private static final int GREEN = -12618419, RED = -5423527;
    private static final int MISSING_BACKGROUND = -1588021;
    private static final int MISSING_BACKGROUND_HOVER = -928551;
    /**
     * Canvas top in the normal layout, in coordinates relative to topPos; graphCanvasTop uses 36
     * instead in fullscreen.
     */
    private static final int GRAPH_TOP = 122;
    /**
     * Height of the zoom buttons and the fullscreen toggle; graphControlsTop centres a strip of
     * this height between the toolbar top and the canvas top.
     */
    private static final int GRAPH_CONTROL_HEIGHT = 16;
    /**
     * Width of the whole zoom strip: minus at offsets 0 to 23, percentage at 27 to 67, plus at 71
     * to 91. mouseClicked hit-tests the same offsets, so change both places together.
     */
    private static final int GRAPH_ZOOM_WIDTH = 91;
    private static final int GRAPH_LEFT = 14;
    /**
     * Horizontal space between the right edge of the canvas and the left edge of the inspector
     * panel.
     */
    private static final int GRAPH_INSPECTOR_GAP = 6;
    private static final String PREFIX = "gui.valdedex.plan.";
    private static final ResourceLocation MARK = ValdeDex.id("textures/gui/aelis_mark.png");
    /**
     * Screen that this one hands control back to through showOriginal or switchToScreen.
     */
    private final CraftConfirmScreen original;
    private AelisPlanLayout layout;
    private AelisPlanRows.Filter filter = AelisPlanRows.Filter.ALL;
    private String query = "";
    /**
     * rows holds every material of the current plan; visible is the subset that passes the filter
     * and query, and the list view indexes it from scroll.
     */
    private List<AelisPlanRows.Row<AEKey>> rows = List.of(), visible = List.of();
    /**
     * Identity snapshot of the plan and the four amount maps that rows was built from; an empty
     * array means no rows have been built.
     */
    private Object[] sources = new Object[0];
    private final Map<AelisPlanRows.Filter, PlanFilterButton> filterButtons = new LinkedHashMap<>();
    private EditBox search;
    /**
     * Bounds of the search box in the normal layout, saved by init so that leaving fullscreen can
     * put the box back.
     */
    private int compactSearchX, compactSearchY, compactSearchWidth;
    private boolean compactSearchVisible;
    private AE2Button start, cpu, bookmark, viewToggle, fullscreenToggle;
    private int scroll;
    private boolean draggingScroll;
    /**
     * True when any row has a cyclic amount; it adds a column to the list.
     */
    private boolean cyclicColumn;
    private enum View { LIST, TREE }
    private View view = View.LIST;
    private AelisPlanGraph graph;
    private AelisGraphLayout.Drawing graphDrawing;
    private AelisGraphScene graphScene;
    private final AelisGraphStyle graphStyle = new AelisGraphStyle();
    /**
     * Non-null while a background layout is running; node clicks, match stepping and dependency
     * jumps are ignored while it is set.
     */
    private CompletableFuture<GraphView> pendingGraphView;
    /**
     * Node to centre once the next GraphView is applied; -1 means none.
     */
    private int locateWhenReady = -1;
    /**
     * For large graphs a node drag only sets movedGraphNode, and stopGraphDrag rebuilds the scene
     * once on release instead of on every drag event.
     */
    private boolean movedGraphNode, graphLayoutFailed;
    /**
     * Per-node card cache filled lazily by graphCard and cleared whenever the graph materials are
     * rebuilt.
     */
    private final Map<Integer, AelisGraphStyle.Card> graphCards = new HashMap<>();
    /**
     * Node index to row, with a zero-amount row for each graph key that has no plan row, so every
     * node index of the graph has an entry.
     */
    private Map<Integer, AelisPlanRows.Row<AEKey>> graphRows = Map.of();
    /**
     * Matching node indices in graph order, used for stepping with Enter; graphMatches holds the
     * same indices as a set for highlighting.
     */
    private List<Integer> graphSearchResults = List.of();
    private Set<Integer> graphMatches = Set.of();
    /**
     * graphMatchIndex is -1 until the first step through the matches after they are recomputed.
     */
    private int graphMatchIndex, graphDetailScroll;
    private boolean hasMissing, draggingGraph, graphFullscreen;
    private int selectedGraphNode = -1;
    /**
     * Provider edges of the selected node, listed in the inspector; a click on one of them jumps
     * to its input node.
     */
    private List<AelisPlanGraph.Edge> graphDetails = List.of();
    private List<FormattedCharSequence> graphHintLines = List.of();
    private AelisPlanLayout.GraphArea graphArea;
    private double graphLastX, graphLastY;
    private final AelisGraphViewport graphViewport = new AelisGraphViewport();
    /**
     * Cycle group ids the user collapsed; they survive rebuilds of the view and are cleared only
     * when a different graph is accepted.
     */
    private final Set<Integer> collapsedGraphGroups = new HashSet<>();
    private final AelisGraphInteraction graphInteraction = new AelisGraphInteraction(AelisGraphLayout.CYCLE_SIDE_INSET);
    /**
     * Visibility that each plan control had before fullscreen hid it, restored when fullscreen
     * ends.
     */
    private final Map<AbstractWidget, Boolean> planControlVisibility = new LinkedHashMap<>();
    /**
     * Lets the background task hand over the drawing and its scene as one value.
     */
    private record GraphView(AelisGraphLayout.Drawing drawing, AelisGraphScene scene) {}

    /**
     * Empties the widget container that the parent constructor filled from the style document and
     * hides each text entry of the style, so only the controls added in init and the texts drawn
     * by drawFG appear.
     */
    public AelisCraftConfirmScreen(CraftConfirmScreen original, Inventory inventory) {
        super(original.getMenu(), inventory, tr("title"), StyleManager.loadStyleDoc("/screens/valdedex/aelis_craft_confirm.json"));
        this.original = original;
        WidgetContainerAccessor access = (WidgetContainerAccessor) widgets;
        access.valdedex$getWidgets().clear();
        access.valdedex$getCompositeWidgets().clear();
        style.getText().keySet().forEach(id -> setTextHidden(id, true));
    }

    /**
     * Returning false keeps the parent screen from adding its toolbar.
     */
    protected boolean shouldAddToolbar() { return false; }

    /**
     * init runs again on each resize, so drags are reset first. The layout is chosen before
     * super.init so that the parent centres an image of the new size. If the layout is unusable,
     * control goes back to the original screen and no controls are added.
     */
    @Override protected void init() {
        stopGraphDrag();
        draggingScroll = false;
        layout = AelisPlanLayout.fit(width, height);
        updateGraphHint();
        imageWidth = layout.width();
        imageHeight = layout.height();
        super.init();
        if (!layout.usable()) {
            AelisPlanScreenEvents.showOriginal(this, original);
            return;
        }
        filterButtons.clear();
        // Running x position of the filter buttons: ALL is 37 px wide and each other filter is 47
        // px, with 3 px gaps. For example ALL sits at 14, the next button at 14 + 37 + 3 = 54, and
        // the one after at 54 + 47 + 3 = 104.
        int x = 14;
        for (AelisPlanRows.Filter value : AelisPlanRows.Filter.values()) {
            int buttonWidth = value == AelisPlanRows.Filter.ALL ? 37 : 47;
            PlanFilterButton button = addRenderableWidget(new PlanFilterButton(leftPos + x, topPos + 77, buttonWidth, 17, tr("filter." + value.name().toLowerCase(Locale.ROOT)), () -> { this.filter = value; refreshFilter(); }));
            filterButtons.put(value, button);
            x += buttonWidth + 3;
        }
        // The view toggle sits 66 px left of the table's right edge, and the search box fills the
        // space between the last filter button and the toggle, with a minimum width of 12 px.
        int viewButtonX = layout.tableRight() - 66;
        search = new EditBox(font, leftPos + x + 3, topPos + 78, Math.max(12, viewButtonX - x - 7), 15, tr("search"));
        compactSearchX = search.getX();
        compactSearchY = search.getY();
        compactSearchWidth = search.getWidth();
        // The search box is shown only when the gap is at least 62 px; the result is remembered so
        // that leaving fullscreen restores the same choice.
        compactSearchVisible = (search.visible = viewButtonX - x >= 62);
        search.setMaxLength(100);
        search.setHint(tr("search"));
        search.setTextColor(-1184780);
        // The query survives a re-init. setValue runs before setResponder, so restoring the query
        // does not trigger refreshFilter here; the call further down in init does that.
        search.setValue(query);
        search.setResponder(value -> { query = value; refreshFilter(); });
        addRenderableWidget(search);
        viewToggle = button(viewButtonX, 77, 62, 17, tr("view.tree"), () -> setView(view == View.LIST ? View.TREE : View.LIST));
        updateViewToggle();
        // A right-click passes false to cycleSelectedCPU, so the CPU cycles in the other
        // direction.
        cpu = button(14, layout.cpuButtonTop(), imageWidth - 28, AelisPlanLayout.FOOTER_BUTTON_HEIGHT, tr("cpu.auto"), () -> menu.cycleSelectedCPU(!isHandlingRightClick()));
        cpu.setTooltip(Tooltip.create(tr("cpu.tip")));
        int actions = layout.actionButtonTop();
        button(14, actions, 52, AelisPlanLayout.FOOTER_BUTTON_HEIGHT, tr("cancel"), menu::goBack);
        button(70, actions, 73, AelisPlanLayout.FOOTER_BUTTON_HEIGHT, tr("original"), () -> AelisPlanScreenEvents.showOriginal(this, original));
        // The bookmark button fills the space between the original-screen button, which ends at
        // 143, and the start button: 147 + (imageWidth - 261) = imageWidth - 114, which leaves 4
        // px before start at imageWidth - 110.
        bookmark = button(147, actions, imageWidth - 261, AelisPlanLayout.FOOTER_BUTTON_HEIGHT, tr("bookmark"), this::bookmarkMissing);
        start = button(imageWidth - 110, actions, 96, AelisPlanLayout.FOOTER_BUTTON_HEIGHT, tr("start"), this::startSafely);
        // Every action stays disabled until updateBeforeRender sees a plan.
        viewToggle.active = bookmark.active = cpu.active = start.active = false;
        refreshFilter();
        // init recreated the widgets, so any saved visibility refers to discarded widgets;
        // updateGraphLayout hides the new ones again if fullscreen is still on.
        planControlVisibility.clear();
        // The toggle is added after the other controls because updateGraphLayout positions it and
        // derives the zoom strip and search placement from its x.
        fullscreenToggle = addRenderableWidget(new GraphFullscreenButton());
        updateGraphLayout();
        // In fullscreen the whole graph is fitted; otherwise the root is framed near the top.
        positionGraph(graphFullscreen);
    }

    /**
     * Drops focus, any drag and the search box focus so that no gesture or focused field carries
     * over between the two layouts.
     */
    private void setGraphFullscreen(boolean fullscreen) {
        stopGraphDrag();
        draggingScroll = false;
        setFocused(null);
        setDragging(false);
        search.setFocused(false);
        graphFullscreen = fullscreen;
        updateGraphLayout();
        positionGraph(fullscreen);
    }

    /**
     * Switches layout without running super.init again: leftPos and topPos are recentred by hand,
     * and only the fullscreen toggle and the search box are moved. The other controls keep their
     * positions and are hidden while fullscreen is on.
     */
    private void updateGraphLayout() {
        layout = graphFullscreen ? AelisPlanLayout.fullscreen(width, height) : AelisPlanLayout.fit(width, height);
        imageWidth = layout.width();
        imageHeight = layout.height();
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
        updateGraphHint();
        updateControlVisibility();
        Component label = tr(graphFullscreen ? "tree.exit_fullscreen" : "tree.fullscreen");
        fullscreenToggle.setMessage(label);
        fullscreenToggle.setTooltip(Tooltip.create(tr(graphFullscreen ? "tree.exit_fullscreen_tip" : "tree.fullscreen_tip")));
        fullscreenToggle.setWidth(Math.max(40, font.width(label) + 12));
        // Right-aligned 8 px inside the graph panel, in the controls strip.
        fullscreenToggle.setPosition(leftPos + graphRight() - 8 - fullscreenToggle.getWidth(), topPos + graphControlsTop());
        fullscreenToggle.visible = view == View.TREE;
        if (graphFullscreen) {
            // In fullscreen the search box sits to the right of the help label and left of the
            // zoom strip. It needs at least 54 px and is capped at 140.
            int searchLeft = graphHelpLeft() + font.width(tr("tree.help")) + 10;
            int available = graphZoomRight() - GRAPH_ZOOM_WIDTH - searchLeft - 6;
            search.visible = available >= 54;
            if (search.visible) {
                search.setPosition(leftPos + searchLeft, topPos + graphControlsTop());
                search.setWidth(Math.min(140, available));
            }
        } else {
            search.visible = compactSearchVisible;
            search.setPosition(compactSearchX, compactSearchY);
            search.setWidth(compactSearchWidth);
        }
    }

    private void updateControlVisibility() {
        if (graphFullscreen) {
            // Hide every plan control except the fullscreen toggle and search, remembering the old visibility
            for (var listener : children()) if (listener instanceof AbstractWidget widget && widget != fullscreenToggle && widget != search) {
                // putIfAbsent keeps the visibility saved on the first pass, so the repeated calls
                // made before each render in fullscreen do not overwrite it with false.
                planControlVisibility.putIfAbsent(widget, widget.visible);
                widget.visible = false;
            }
        } else {
            planControlVisibility.forEach((widget, visible) -> widget.visible = visible);
            planControlVisibility.clear();
        }
    }

    /**
     * Graph geometry helpers return coordinates relative to leftPos and topPos.
     */
    private int graphCanvasTop() { return graphFullscreen ? 36 : GRAPH_TOP; }
    private int graphToolbarTop() { return graphFullscreen ? 7 : 98; }
    /**
     * Centres the control strip between the toolbar and the canvas: in the normal layout 98 + (122
     * - 98 - 16) / 2 = 102, and in fullscreen 7 + (36 - 7 - 16) / 2 = 13.
     */
    private int graphControlsTop() { return graphToolbarTop() + (graphCanvasTop() - graphToolbarTop() - GRAPH_CONTROL_HEIGHT) / 2; }
    private int graphControlsTextY() { return graphControlsTop() + (GRAPH_CONTROL_HEIGHT - font.lineHeight + 1) / 2; }
    private int graphPanelBottom() { return graphFullscreen ? imageHeight - 8 : layout.footerTop() - 4; }
    /**
     * Right edge of the zoom strip, 4 px left of the fullscreen toggle, converted back to local x.
     */
    private int graphZoomRight() { return fullscreenToggle.getX() - leftPos - 4; }

    /**
     * Entering the tree takes whatever graph the bridge already holds and asks the bridge for one
     * when it holds none.
     */
    private void setView(View next) {
        stopGraphDrag();
        draggingScroll = false;
        view = next;
        updateViewToggle();
        if (view == View.TREE && menu instanceof AelisPlanGraphMenuBridge bridge) {
            acceptGraph(bridge.valdedex$getPlanGraph());
            if (graph == null) bridge.valdedex$requestPlanGraph();
        }
    }

    /**
     * Null checks are needed because init calls this before the toggles exist.
     */
    private void updateViewToggle() {
        if (fullscreenToggle != null) fullscreenToggle.visible = view == View.TREE;
        if (viewToggle == null) return;
        search.setTooltip(view == View.TREE ? Tooltip.create(tr("tree.search_tip")) : null);
        viewToggle.setMessage(tr(view == View.LIST ? "view.tree" : "view.list"));
        viewToggle.setTooltip(Tooltip.create(tr(view == View.LIST ? "view.tree_tip" : "view.list_tip")));
    }

    /**
     * The same instance is ignored, so the calls made before each render are cheap. Any other
     * value resets all graph state, selects the root and starts a new layout. Clearing
     * pendingGraphView drops the result of a running background layout; that task is not
     * cancelled.
     */
    private void acceptGraph(AelisPlanGraph next) {
        if (next == graph) return;
        stopGraphDrag();
        graphInteraction.clear();
        collapsedGraphGroups.clear();
        graphViewport.reset();
        graphDrawing = null;
        graphScene = null;
        pendingGraphView = null;
        locateWhenReady = -1;
        graph = next;
        graphLayoutFailed = false;
        selectedGraphNode = graph == null ? -1 : graph.root();
        graphDetails = List.of();
        graphDetailScroll = 0;
        updateGraphHint();
        rebuildGraphMaterials();
        updateGraphMatches();
        if (graph != null) rebuildGraphView(true);
    }
    /**
     * Ends a pan or node drag. A deferred large-graph node move is turned into a scene rebuild
     * that reuses the current drawing.
     */
    private void stopGraphDrag() {
        draggingGraph = false;
        graphInteraction.release();
        if (movedGraphNode) {
            movedGraphNode = false;
            if (graphDrawing != null && largeGraph()) rebuildGraphView(false);
        }
    }
    /**
     * Converts layout-relative coordinates to screen coordinates and ignores the button argument
     * passed to the click handler.
     */
    private AE2Button button(int x, int y, int w, int h, Component label, Runnable action) {
        return addRenderableWidget(new AE2Button(leftPos + x, topPos + y, w, h, label, ignored -> action.run()));
    }

    /**
     * The config check comes first so that turning the feature off swaps screens at once. The
     * early return covers the case where super switched screens or init added no controls because
     * the layout was unusable.
     */
    @Override protected void updateBeforeRender() {
        if (!Config.ENABLE_AELIS_PLAN_SCREEN.get()) { switchToScreen(original); return; }
        super.updateBeforeRender();
        if (minecraft.screen != this || start == null) return;
        // Reapplied before each render while fullscreen is on; only widgets seen for the first
        // time get their visibility saved.
        if (graphFullscreen) updateControlVisibility();
        CraftingPlanSummary plan = menu.getPlan();
        var bridge = (AelisCalculationPathMenuBridge) menu;
        // A finished plan that was not an Aelis attempt is shown on the original screen.
        if (plan != null && !bridge.molecularmanipulator$getCalculationPath().isAelisAttempt()) {
            switchToScreen(original);
            return;
        }
        // While no plan exists, the rows are cleared once (the sources guard skips later frames),
        // the graph is dropped and the controls only show the status.
        if (plan == null) {
            draggingScroll = false;
            if (sources.length != 0) { sources = new Object[0]; rows = List.of(); cyclicColumn = false; hasMissing = false; refreshFilter(); }
            acceptGraph(null);
            viewToggle.active = bookmark.active = cpu.active = start.active = false;
            start.setMessage(tr("start"));
            start.setTooltip(Tooltip.create(status()));
            cpu.setMessage(status());
            bookmark.setTooltip(Tooltip.create(status()));
            return;
        }
        viewToggle.active = true;
        Map<AEKey, BigInteger> craft = bridge.valdedex$getBigIntegerCraftAmounts(), stored = bridge.valdedex$getBigIntegerStoredAmounts();
        Map<AEKey, BigInteger> missing = bridge.valdedex$getBigIntegerMissingAmounts();
        Map<AEKey, BigInteger> cyclic = bridge.valdedex$getBigIntegerCyclicCraftAmounts();
        // The rows are rebuilt only when one of the source objects has been replaced
        Object[] nextSources = new Object[]{plan, craft, stored, missing, cyclic};
        // Compares references, not contents, so a source counts as changed only when the bridge
        // returns a different object.
        boolean changed = sources.length != nextSources.length;
        for (int i = 0; !changed && i < sources.length; i++) changed = sources[i] != nextSources[i];
        if (changed) { sources = nextSources; rebuildRows(plan, craft, stored, missing, cyclic); }
        if (view == View.TREE && menu instanceof AelisPlanGraphMenuBridge graphBridge) {
            AelisPlanGraph nextGraph = graphBridge.valdedex$getPlanGraph();
            // If the bridge has no graph while this screen still shows one, or the rows just
            // changed, the old graph is dropped and a new one is requested; a newly arrived graph
            // instance is accepted.
            if (nextGraph == null && (graph != null || changed)) {
                acceptGraph(null);
                graphBridge.valdedex$requestPlanGraph();
            } else if (nextGraph != null && nextGraph != graph) acceptGraph(nextGraph);
        }
        // Picks up a finished background layout on the render thread.
        finishGraphView();
        boolean forcing = forceStartRequested();
        // Shift turns the start button into force start when a normal start is not possible on the
        // Aelis path.
        start.active = canStart() || forcing;
        start.setMessage(tr(forcing ? "force_start" : "start"));
        start.setTooltip(Tooltip.create(forcing ? tr("force_tip") : canStart() ? tr("start_tip")
                : bridge.molecularmanipulator$getCalculationPath() == AelisCalculationPath.AELIS
                ? Component.empty().append(status()).append("\n").append(tr("force_hint")) : status()));
        bookmark.active = OptionalPlanBookmarks.available() && hasMissing;
        bookmark.setTooltip(Tooltip.create(tr(!OptionalPlanBookmarks.available() ? "bookmark_unavailable" : bookmark.active ? "bookmark_tip" : "bookmark_none")));
        // A simulated plan, which has missing items, disables CPU selection unless a forced start
        // is being offered.
        cpu.active = !plan.isSimulation() || forcing;
        // The label shows none, auto or the chosen name; the capacity details appear only for a
        // named CPU that is present.
        Component selected = menu.hasNoCPU() ? tr("cpu.none") : menu.cpuName == null ? tr("cpu.auto") : menu.cpuName;
        Component details = menu.cpuName != null && !menu.hasNoCPU()
                ? tr("cpu.capacity", CraftingStorageFormatter.formatBytes(menu.getCpuAvailableBytes()), menu.getCpuCoProcessors()) : Component.empty();
        cpu.setMessage(tr("cpu.selected", selected, details));
    }

    /**
     * Merges the plan's long entries with the exact BigInteger maps. Keys come first in plan
     * order, then keys found only in the maps, in craft, stored, missing and cyclic order. The
     * long array holds stored, craft and missing at indices 0, 1 and 2, and it is handed to
     * AelisPlanRows.exact as the fallback next to each map.
     */
    private void rebuildRows(CraftingPlanSummary plan,
                             Map<AEKey, BigInteger> craft, Map<AEKey, BigInteger> stored,
                             Map<AEKey, BigInteger> missing, Map<AEKey, BigInteger> cyclic) {
        var entries = new LinkedHashMap<AEKey, long[]>();
        for (var entry : plan.getEntries())
            entries.put(entry.getWhat(), new long[] { entry.getStoredAmount(), entry.getCraftAmount(), entry.getMissingAmount() });
        for (var amounts : List.of(craft, stored, missing, cyclic))
            amounts.keySet().forEach(key -> entries.putIfAbsent(key, new long[3]));
        var result = new ArrayList<AelisPlanRows.Row<AEKey>>(entries.size());
        for (var entry : entries.entrySet()) {
            AEKey key = entry.getKey();
            long[] amount = entry.getValue();
            result.add(new AelisPlanRows.Row<>(
                    key,
                    AEKeyRendering.getDisplayName(key).getString(),
                    key.toString(),
                    AelisPlanRows.exact(stored, key, amount[0]),
                    AelisPlanRows.exact(craft, key, amount[1]),
                    AelisPlanRows.exact(missing, key, amount[2]),
                    AelisPlanRows.exact(cyclic, key, 0)));
        }
        rows = List.copyOf(result);
        cyclicColumn = AelisPlanRows.hasCyclicAmounts(rows);
        // hasMissing enables the bookmark button and decides whether the missing-items action does
        // anything.
        hasMissing = rows.stream().anyMatch(row -> row.missing().signum() > 0);
        // Graph nodes look their rows up by key, so new rows mean new graph materials.
        if (graph != null) rebuildGraphMaterials();
        refreshFilter();
    }

    /**
     * Large graphs are laid out in the background, and match highlighting does not re-lay them
     * out.
     */
    private boolean largeGraph() { return graph != null && graph.keys().size() >= AelisGraphLayout.LARGE_GRAPH; }

    /**
     * Maps each graph node index to a row by key. A key missing from the plan rows gets a row with
     * every amount zero, so card drawing and the missing check can call graphRows.get without a
     * null check. The card cache and the style cache are cleared because both depend on these
     * rows.
     */
    private void rebuildGraphMaterials() {
        graphCards.clear();
        graphStyle.invalidate();
        if (graph == null) { graphRows = Map.of(); return; }
        Map<AEKey, AelisPlanRows.Row<AEKey>> byKey = new HashMap<>();
        for (var row : rows) byKey.put(row.key(), row);
        Map<Integer, AelisPlanRows.Row<AEKey>> materials = new HashMap<>();
        for (int i = 0; i < graph.keys().size(); i++) {
            AEKey key = graph.keys().get(i);
            AelisPlanRows.Row<AEKey> row = byKey.get(key);
            if (row == null) row = new AelisPlanRows.Row<>(key, AEKeyRendering.getDisplayName(key).getString(), key.toString(),
                    BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO);
            materials.put(i, row);
        }
        graphRows = Map.copyOf(materials);
    }

    /**
     * Cards are built lazily; the root and large-graph mode change how a card is made, and the
     * cache is cleared along with the materials.
     */
    private AelisGraphStyle.Card graphCard(int node) {
        return graphCards.computeIfAbsent(node, i -> AelisGraphStyle.card(
                font, graphRows.get(i), i == graph.root(), largeGraph()));
    }

    /**
     * With an empty query and the ALL filter there are no matches and nothing is highlighted.
     * Otherwise a node matches when it passes the filter and, for a non-empty query, its name or
     * search id contains the trimmed, lower-cased query; for example " Iron " becomes "iron" and
     * matches "Iron Ingot".
     */
    private void updateGraphMatches() {
        graphMatchIndex = -1;
        String needle = query.strip().toLowerCase(Locale.ROOT);
        if (graph == null || (needle.isEmpty() && filter == AelisPlanRows.Filter.ALL)) {
            graphSearchResults = List.of();
            graphMatches = Set.of();
            return;
        }
        List<Integer> matching = new ArrayList<>();
        for (int i = 0; i < graph.keys().size(); i++) {
            var row = graphRows.get(i);
            if (filter.accepts(row) && (needle.isEmpty()
                    || row.name().toLowerCase(Locale.ROOT).contains(needle)
                    || row.searchId().toLowerCase(Locale.ROOT).contains(needle))) matching.add(i);
        }
        graphSearchResults = List.copyOf(matching);
        graphMatches = Set.copyOf(matching);
    }

    /**
     * layoutChanged true builds a new drawing; false keeps the current drawing and only builds a
     * new scene from the current node positions, as after a drag. The graph, positions and a copy
     * of the collapsed groups are captured before the async branch so that the background task
     * works on fixed inputs.
     */
    private void rebuildGraphView(boolean layoutChanged) {
        AelisPlanGraph source = graph;
        if (source == null) return;
        var positions = graphInteraction.snapshot();
        AelisGraphLayout.Drawing previous = layoutChanged ? null : graphDrawing;
        Set<Integer> folded = Set.copyOf(collapsedGraphGroups);
        if (largeGraph()) {
            // Large graphs are laid out off the render thread and picked up by finishGraphView
            pendingGraphView = CompletableFuture.supplyAsync(() -> {
                // The background layout is built without match filtering and with no measured card
                // sizes.
                var drawing = previous == null ? AelisGraphLayout.buildCentered(source, null, folded, Map.of()) : previous;
                return new GraphView(drawing, new AelisGraphScene(source, drawing, positions));
            }, Util.backgroundExecutor());
            return;
        }
        Map<Integer, AelisGraphLayout.NodeSize> sizes = new HashMap<>();
        // Card sizes are measured only when a new drawing is built, because a reused drawing
        // already holds its layout.
        if (previous == null) for (int i = 0; i < source.keys().size(); i++) sizes.put(i, graphCard(i).size());
        // null tells the layout that no search or filter is active, rather than passing an empty
        // match set.
        Set<Integer> matches = query.isBlank() && filter == AelisPlanRows.Filter.ALL ? null : graphMatches;
        var drawing = previous == null ? AelisGraphLayout.buildCentered(source, matches, folded, sizes) : previous;
        applyGraphView(new GraphView(drawing, new AelisGraphScene(source, drawing, positions)));
    }

    /**
     * The future is cleared before it is applied, so a failed layout is logged once and not
     * retried each frame. join on a completed future rethrows a failure as CompletionException,
     * and graphLayoutFailed makes the canvas show the unavailable message.
     */
    private void finishGraphView() {
        if (pendingGraphView == null || !pendingGraphView.isDone()) return;
        var finished = pendingGraphView;
        pendingGraphView = null;
        try { applyGraphView(finished.join()); }
        catch (CompletionException failure) {
            graphLayoutFailed = true;
            locateWhenReady = -1;
            AelisPlanningLog.warning("graph_layout", "Unable to lay out the crafting dependency graph", failure.getCause());
        }
    }

    /**
     * The first scene is positioned like a fresh view. A later scene keeps the user's pan and zoom
     * and calls allowFit with the smaller of the current zoom and the new fit scale. A node
     * waiting in locateWhenReady is centred only after the new boxes exist.
     */
    private void applyGraphView(GraphView next) {
        boolean initial = graphScene == null;
        graphDrawing = next.drawing();
        graphScene = next.scene();
        graphDetails = graphScene.providerEdges(selectedGraphNode);
        if (initial) positionGraph(graphFullscreen);
        else graphViewport.allowFit(Math.min(graphViewport.zoom(), graphFitScale(graphScene.bounds())));
        if (locateWhenReady >= 0) {
            int node = locateWhenReady;
            locateWhenReady = -1;
            focusGraphNode(node);
        }
    }

    /**
     * The detail list is empty until a scene exists, and the inspector scroll starts again from
     * the top for each selection.
     */
    private void selectGraphNode(int node) {
        selectedGraphNode = node;
        graphDetailScroll = 0;
        graphDetails = graphScene == null ? List.of() : graphScene.providerEdges(node);
    }

    /**
     * The truncation warning takes precedence; otherwise fullscreen shows the legend and the
     * normal layout shows the hint. The text wraps to the table width minus 26, and graphArea
     * depends on the number of lines, so both are recomputed together.
     */
    private void updateGraphHint() {
        Component hint = graph != null && !graph.complete() ? tr("tree.truncated")
                : graphFullscreen ? graphLegend() : tr("tree.hint");
        graphHintLines = font.split(hint, Math.max(1, layout.tableRight() - 26));
        graphArea = layout.graphArea(graphCanvasTop(), graphHintLines.size(), font.lineHeight, graphFullscreen);
    }
    /**
     * Each node kind is named in its own colour, with the alternative marker last.
     */
    private static Component graphLegend() {
        return Component.empty()
                .append(tr("tree.node_target").withColor(6901915)).append("  ·  ")
                .append(tr("tree.node_craft").withColor(4153243)).append("  ·  ")
                .append(tr("tree.node_stored").withColor(3501140)).append("  ·  ")
                .append(tr("tree.node_missing").withColor(8998929)).append("  ·  ")
                .append(tr("tree.node_cyclic").withColor(9584242)).append("  ·  ")
                .append(tr("tree.alternative"));
    }

    private int graphHintTop() { return graphArea.hintTop(); }
    private int graphCanvasBottom() { return graphArea.bottom(); }
    private int graphRight() { return layout.tableRight() - 2; }
    /**
     * The inspector needs a drawing with at least one group, a row for the selected node, a panel
     * at least 280 px wide in fullscreen or 294 px otherwise, and a canvas at least 92 px tall.
     */
    private boolean hasGraphInspector() {
        return graphDrawing != null && !graphDrawing.groups().isEmpty()
                && graphRows.containsKey(selectedGraphNode)
                && graphRight() - GRAPH_LEFT >= (graphFullscreen ? 280 : 294)
                && graphCanvasBottom() - graphCanvasTop() >= 92;
    }
    /**
     * In fullscreen the inspector takes 29% of the panel width, clamped to 146 to 218 px; a 600 px
     * panel gives 174, and a 400 px panel gives 116, which is raised to 146. The normal layout
     * uses a fixed 126 px.
     */
    private int graphCanvasRight() {
        int inspector = graphFullscreen
                ? Math.clamp((graphRight() - GRAPH_LEFT) * 29 / 100, 146, 218) : 126;
        return graphRight() - (hasGraphInspector() ? inspector + GRAPH_INSPECTOR_GAP : 0);
    }
    /**
     * The centre x is in local coordinates; the centre y is relative to the canvas top, as the
     * viewport expects.
     */
    private double graphCenterX() { return (GRAPH_LEFT + graphCanvasRight()) / 2.0; }
    private double graphCenterY() { return (graphCanvasBottom() - graphCanvasTop()) / 2.0; }

    /**
     * Scale at which the bounds fit the canvas with a 12 px margin, limited by the tighter axis. A
     * 300 by 200 canvas and 576 by 188 bounds give min(288 / 576, 188 / 188) = 0.5. Math.max(1,
     * ...) prevents division by zero.
     */
    private double graphFitScale(AelisGraphInteraction.Bounds bounds) {
        return Math.min((graphCanvasRight() - GRAPH_LEFT - 12.0) / Math.max(1, bounds.width()),
                (graphCanvasBottom() - graphCanvasTop() - 12.0) / Math.max(1, bounds.height()));
    }

    /**
     * Returns without a scene or with empty bounds. With fit, the whole graph is centred at its
     * fit scale but never above 100%.
     */
    private void positionGraph(boolean fit) {
        var bounds = graphScene == null ? null : graphScene.bounds();
        if (bounds == null || bounds.width() <= 0 || bounds.height() <= 0) return;
        double canvasWidth = graphCanvasRight() - GRAPH_LEFT;
        double canvasHeight = graphCanvasBottom() - graphCanvasTop();
        double scale = graphFitScale(bounds);
        graphViewport.allowFit(scale);
        if (fit) graphViewport.place(Math.min(scale, 1), graphCenterX(), graphCenterY(),
                bounds.x() + bounds.width() / 2, bounds.y() + bounds.height() / 2);
        else {
            // Frame the root node (or its cycle) near the top of the canvas
            var root = graphScene.box(graph.root());
            var target = graphScene.cycleBounds(graph.root());
            if (target == null && root != null) target = new AelisGraphInteraction.Bounds(
                    root.x(), root.y(), root.width(), root.height());
            if (target == null) target = bounds;
            // Frames the root's cycle, else the root box, else the whole graph, at no more than
            // 85%. The zoom is never below the whole-graph fit scale (itself capped at 0.85), and
            // the top-centre of the target is placed 6 px below the canvas top.
            double zoom = Math.min(0.85, Math.min((canvasWidth - 12) / target.width(),
                    (canvasHeight - 10) / target.height()));
            graphViewport.place(Math.max(Math.min(0.85, scale), zoom), graphCenterX(), 6, target.x() + target.width() / 2, target.y());
        }
    }

    /**
     * In fullscreen the help label follows the "view.tree" title that drawTree prints; otherwise
     * it starts at 18.
     */
    private int graphHelpLeft() { return graphFullscreen ? 14 + 12 + font.width(tr("view.tree")) : 18; }
    /**
     * Hit-tests the help label only in the layouts where drawTree draws it in the controls strip.
     */
    private boolean inGraphHelp(double mx, double my) {
        return (graphFullscreen || !graphArea.inlineHint())
                && mx >= leftPos + graphHelpLeft()
                && mx < leftPos + graphHelpLeft() + font.width(tr("tree.help"))
                && my >= topPos + graphControlsTop() && my < topPos + graphControlsTop() + GRAPH_CONTROL_HEIGHT;
    }

    /**
     * Draws the chrome first, then the canvas, then the clipped and transformed graph, then the
     * inspector on top.
     */
    private void drawTree(GuiGraphics g, int mx, int my) {
        int canvasRight = graphCanvasRight(), canvasBottom = graphCanvasBottom();
        if (graphFullscreen) text(g, tr("view.tree"), 18, graphControlsTextY(), AelisGraphStyle.INK);
        if (graphArea.inlineHint()) for (int i = 0; i < graphHintLines.size(); i++)
            g.drawString(font, graphHintLines.get(i), 18, graphHintTop() + i * (font.lineHeight + 1),
                    graph != null && !graph.complete() ? RED : AelisGraphStyle.MUTED, false);
        if (graphFullscreen || !graphArea.inlineHint())
            clipped(g, tr("tree.help"), graphHelpLeft(), graphControlsTextY(),
                    graphZoomRight() - GRAPH_ZOOM_WIDTH - graphHelpLeft() - 4,
                    graph != null && !graph.complete() ? RED : AelisGraphStyle.MUTED);
        drawZoomControls(g, graphZoomRight());
        AelisGraphStyle.canvas(g, GRAPH_LEFT, graphCanvasTop(), canvasRight, canvasBottom);
        if (graphFullscreen && canvasRight - GRAPH_LEFT >= 210) {
            AelisGraphStyle.panelIcon(g, 22, graphCanvasTop() + 7, AelisGraphStyle.VIOLET);
            text(g, graph != null && AelisGraphStyle.overview(graph, graphViewport.zoom())
                    ? tr("tree.overview") : tr("tree.map"), 39, graphCanvasTop() + 8, AelisGraphStyle.MUTED);
        }
        // Once the canvas is too short to hold content, only the chrome is drawn.
        if (canvasBottom <= graphCanvasTop() + 2) return;
        // The failure message takes precedence over loading, and a finished scene with no groups
        // shows the empty-plan text; lines that would pass the canvas bottom are dropped.
        if (graphScene == null || graphDrawing.groups().isEmpty()) {
            Component message = tr(graphLayoutFailed ? "tree.unavailable"
                    : graphScene == null ? "tree.loading" : "empty");
            int y = graphCanvasTop() + 5;
            for (FormattedCharSequence line : font.split(
                    message, canvasRight - GRAPH_LEFT - 12)) {
                if (y + font.lineHeight > canvasBottom) break;
                g.drawString(font, line, 20, y, AelisGraphStyle.MUTED, false);
                y += font.lineHeight + 1;
            }
            return;
        }
        // The scissor is given in screen coordinates, so leftPos and topPos are added, with a 1 px
        // inset from the canvas border.
        g.enableScissor(leftPos + GRAPH_LEFT + 1, topPos + graphCanvasTop() + 1,
                leftPos + canvasRight - 1, topPos + canvasBottom - 1);
        // World-space rectangle of the visible canvas, computed with the same worldX and worldY
        // conversions used for mouse picking.
        var viewBounds = new AelisGraphInteraction.Bounds(
                graphViewport.worldX(GRAPH_LEFT), graphViewport.worldY(0),
                (canvasRight - GRAPH_LEFT) / graphViewport.zoom(),
                (canvasBottom - graphCanvasTop()) / graphViewport.zoom());
        g.pose().pushPose();
        // Maps world coordinates to the canvas: translate by the viewport offset (y measured from
        // the canvas top), then scale by the zoom. The worldX and worldY calls used for clicks
        // invert this transform.
        g.pose().translate(graphViewport.x(), graphCanvasTop() + graphViewport.y(), 0);
        g.pose().scale((float) graphViewport.zoom(), (float) graphViewport.zoom(), 1);
        // A separately dragged box is drawn only for a deferred large-graph move, because small
        // graphs rebuild the scene on each drag step.
        var dragged = movedGraphNode && graphInteraction.dragging()
                ? graphInteraction.draggedBox(graphScene.box(selectedGraphNode)) : null;
        graphStyle.draw(g, minecraft, font, graph, graphScene, this::graphCard,
                node -> graphRows.get(node).missing().signum() > 0, selectedGraphNode, graphMatches,
                !largeGraph() && graphFullscreen && canvasRight - GRAPH_LEFT >= 300,
                viewBounds, graphViewport.zoom(), dragged);
        g.pose().popPose();
        g.disableScissor();
        if (hasGraphInspector()) {
            var inspector = graphInspectorArea();
            // Hover is resolved in local coordinates with the current inspector scroll.
            int hovered = inspector.dependencyAt(mx - leftPos, my - topPos, graphDetailScroll);
            AelisGraphInspector.draw(g, minecraft, font, inspector, graphDetailScroll, leftPos, topPos,
                    hovered, selectedGraphNode, graph, graphDrawing, graphRows, graphCard(selectedGraphNode), graphDetails);
        }
    }

    private int graphInspectorLeft() { return graphCanvasRight() + GRAPH_INSPECTOR_GAP; }
    private AelisGraphInspector.Area graphInspectorArea() {
        return AelisGraphInspector.area(font, graphInspectorLeft(), graphCanvasTop(), graphRight(), graphCanvasBottom(),
                graphFullscreen, graphRows.get(selectedGraphNode), graphDetails.size());
    }

    /**
     * The percentage rounds the zoom, so 0.85 shows "85%" and 0.004 rounds to 0 and shows "<1%".
     */
    private void drawZoomControls(GuiGraphics g, int right) {
        int x = right - GRAPH_ZOOM_WIDTH, y = graphControlsTop();
        graphControl(g, font, Component.literal("−"), x, y, 23, false);
        long percentage = Math.round(graphViewport.zoom() * 100);
        graphControl(g, font, Component.literal(percentage == 0 ? "<1%" : percentage + "%"), x + 27, y, 40, false);
        graphControl(g, font, Component.literal("+"), x + 71, y, 20, false);
    }

    /**
     * Draws a rounded graph button with centred text; highlighted changes both fill and border.
     */
    private static void graphControl(
            GuiGraphics g, Font font, Component label, int x, int y, int width, boolean highlighted) {
        AelisGraphStyle.rounded(g, x, y, x + width, y + GRAPH_CONTROL_HEIGHT,
                highlighted ? -1450507 : -461572, highlighted ? AelisGraphStyle.VIOLET : AelisGraphStyle.BORDER);
        int textX = x + (width - font.width(label)) / 2;
        g.drawString(font, label, textX, y + (GRAPH_CONTROL_HEIGHT - font.lineHeight + 1) / 2, AelisGraphStyle.INK, false);
    }

    /**
     * The list scroll resets to the top on each filter or query change. Small graphs are laid out
     * again because the matches change their layout; large graphs keep their drawing and only get
     * new highlights. The filter buttons then mark the active filter.
     */
    private void refreshFilter() {
        stopGraphDrag();
        visible = AelisPlanRows.filter(rows, filter, query);
        scroll = 0;
        if (graph != null) {
            updateGraphMatches();
            if (!largeGraph()) rebuildGraphView(true);
        }
        filterButtons.forEach((value, button) -> button.selected = value == filter);
    }

    /**
     * AelisPlanRows decides from whether a plan exists, whether it is a simulation, and whether a
     * CPU is missing.
     */
    private boolean canStart() {
        CraftingPlanSummary plan = menu.getPlan();
        return AelisPlanRows.canStart(plan != null, plan != null && plan.isSimulation(), menu.hasNoCPU());
    }

    /**
     * Read when it is called, so Shift must be held at the moment of the click or Enter.
     */
    private boolean forceStartRequested() {
        return menu.getPlan() != null && !canStart() && hasShiftDown()
                && ((AelisCalculationPathMenuBridge) menu).molecularmanipulator$getCalculationPath()
                        == AelisCalculationPath.AELIS;
    }

    /**
     * Used by both the start button and Enter; it does nothing when neither a normal nor a forced
     * start applies.
     */
    private void startSafely() {
        if (canStart()) menu.startJob();
        else if (forceStartRequested()) ((ForceCraftingMenuBridge) menu).valdedex$startForced();
    }

    /**
     * Collects distinct keys with a positive missing amount. The added count goes to the action
     * bar, and a count of unsupported keys goes to chat only when it is non-zero.
     */
    private void bookmarkMissing() {
        var keys = rows.stream().filter(row -> row.missing().signum() > 0).map(AelisPlanRows.Row::key).distinct().toList();
        if (keys.isEmpty() || !OptionalPlanBookmarks.available()) return;
        OptionalPlanBookmarks.Result result = OptionalPlanBookmarks.add(keys);
        if (minecraft.player != null) {
            minecraft.player.displayClientMessage(tr("bookmark_added", result.added()), true);
            if (result.unsupported() > 0) minecraft.player.displayClientMessage(tr("bookmark_unsupported", result.unsupported()), false);
        }
    }

    /**
     * Without a plan the label follows the calculation phase; with a plan it reports missing for a
     * simulation, then no CPU, and otherwise ready.
     */
    private Component status() {
        CraftingPlanSummary plan = menu.getPlan();
        if (plan == null && menu instanceof CraftingCalculationProgressMenuBridge bridge)
            return tr(switch (bridge.molecularmanipulator$getCalculationProgress().phase()) {
                case FAILED -> "failed"; case CANCELLED -> "cancelled";
                case COMPLETED -> "receiving"; default -> "waiting";
            });
        return tr(plan == null ? "waiting" : plan.isSimulation()
                ? "missing" : menu.hasNoCPU() ? "no_cpu" : "ready");
    }

    /**
     * Translates itself to the image origin, so every fill here uses coordinates relative to the
     * image. Fullscreen draws only the frame and the graph panel.
     */
    public void drawBG(GuiGraphics g, int ox, int oy, int mx, int my, float partialTicks) {
        g.pose().pushPose();
        g.pose().translate(ox, oy, 0);
        if (graphFullscreen) {
            bevel(g, 0, 0, imageWidth, imageHeight, -3947823, false);
            g.fill(14, graphToolbarTop(), layout.tableRight() - 2, graphPanelBottom(), -2040598);
            g.pose().popPose();
            return;
        }
        // A translucent drop shadow offset by 2 and 3 px behind the frame.
        g.fill(2, 3, imageWidth + 2, imageHeight + 3, 0x70000000);
        bevel(g, 0, 0, imageWidth, imageHeight, -3947823, false);
        g.fill(4, 4, imageWidth - 4, 37, -3289894); g.fill(10, 37, imageWidth - 10, 38, -6974807);
        bevel(g, 10, 42, imageWidth - 20, 27, -4868922, true);
        bevel(g, 10, 74, layout.tableRight() - 10, layout.footerTop() - 78, -5329473, true);
        g.fill(13, 97, layout.tableRight() - 3, AelisPlanLayout.ROW_TOP, -6776917);
        bevel(g, 10, layout.footerTop(), imageWidth - 20, AelisPlanLayout.FOOTER_HEIGHT, -4803129, true);
        if (view == View.TREE) g.fill(14, graphToolbarTop(), layout.tableRight() - 2, graphPanelBottom(), -2040598);
        g.pose().popPose();
    }

    /**
     * Draws in image-relative coordinates; the mouse is converted with localX and localY before
     * row hover tests.
     */
    public void drawFG(GuiGraphics g, int ox, int oy, int mx, int my) {
        if (graphFullscreen) { drawTree(g, mx, my); return; }
        drawMark(g, 14, 10);
        text(g, tr("title"), 46, 11, INK);
        AelisCalculationPath path = ((AelisCalculationPathMenuBridge) menu).molecularmanipulator$getCalculationPath();
        text(g, tr(path == AelisCalculationPath.AE2_FALLBACK ? "subtitle_fallback" : "subtitle"), 46, 24, MUTED);
        right(g, status(), imageWidth - 15, 17,
                menu.getPlan() == null ? MUTED : canStart() ? GREEN : RED);
        if (menu.getPlan() == null) {
            drawCalculating(g);
            return;
        }
        var bridge = (AelisCalculationPathMenuBridge) menu;
        CraftingPlanSummary plan = menu.getPlan();
        // The exact byte count from the bridge is preferred, and the plan's long value is the
        // fallback.
        BigInteger bytes = bridge.valdedex$getBigIntegerBytes();
        if (bytes == null) bytes = BigInteger.valueOf(plan.getUsedBytes());
        text(g, tr("storage", CraftingStorageFormatter.formatBytes(bytes)), 18, 51, INK);
        right(g, tr("materials", rows.size()), imageWidth - 18, 51, INK);
        if (view == View.TREE) { drawTree(g, mx, my); return; }
        AelisPlanLayout.Columns columns = layout.columns(cyclicColumn);
        int end = columns.right();
        text(g, tr("material"), 18, 99, INK);
        right(g, tr("demand"), columns.demandRight(), 99, INK);
        right(g, tr("stored"), columns.storedRight(), 99, INK);
        right(g, tr("craft"), columns.craftRight(), 99, INK);
        if (cyclicColumn) right(g, tr("cyclic_craft"), end, 99, CYCLIC_INK);
        int localX = mx - ox, localY = my - oy;
        // Draws at most visibleRows rows starting at scroll and stops at the end of the visible
        // list.
        for (int i = 0; i < layout.visibleRows() && scroll + i < visible.size(); i++) {
            AelisPlanRows.Row<AEKey> row = visible.get(scroll + i);
            int y = AelisPlanLayout.ROW_TOP + i * AelisPlanLayout.ROW_HEIGHT;
            boolean hover = localX >= 14 && localX < end + 3 && localY >= y && localY < y + AelisPlanLayout.ROW_HEIGHT;
            boolean missing = row.missing().signum() > 0;
            // Missing rows use their own pair of backgrounds; other rows alternate two shades by
            // display position (i, not list index), and hover overrides either shade.
            int background = missing ? hover ? MISSING_BACKGROUND_HOVER : MISSING_BACKGROUND
                    : hover ? -2304538 : i % 2 == 0 ? -3750444 : -4342579;
            g.fill(14, y, end + 3, y + AelisPlanLayout.ROW_HEIGHT, background);
            // The left stripe marks missing before cyclic, so a row that is both shows only the
            // missing stripe.
            if (missing) g.fill(14, y + 1, 16, y + 21, RED);
            else if (row.cyclic().signum() > 0) g.fill(14, y + 1, 16, y + 21, PINK);
            AEKeyRendering.drawInGui(minecraft, g, 19, y + 3, row.key());
            clipped(g, Component.literal(row.name()), 40, y + 7, columns.nameWidth(), INK);
            amount(g, row.key(), row.demand(), columns.demandRight(), y + 7, INK);
            amount(g, row.key(), row.stored(), columns.storedRight(), y + 7, MUTED);
            amount(g, row.key(), row.craft(), columns.craftRight(), y + 7,
                    row.craft().signum() > 0 ? INK : MUTED);
            if (cyclicColumn) amount(g, row.key(), row.cyclic(), end, y + 7,
                    row.cyclic().signum() > 0 ? CYCLIC_INK : MUTED);
        }
        if (visible.isEmpty()) clipped(g, tr("empty"), 20, 125, layout.tableRight() - 40, MUTED);
        drawScroll(g);
        // The shown/total count appears only when at least 2 px remain between the rows and the
        // footer.
        int countY = layout.footerTop() - 14;
        if (countY >= layout.rowsBottom() + 2)
            text(g, tr("shown", visible.size(), rows.size()), 18, countY, MUTED);
    }

    /**
     * A finished phase of a real calculation (generation not 0) shows only its label. Active
     * progress with the server setting enabled shows a determinate bar when the total is known;
     * for example, 30 of 120 units on a 200 px bar fills 50 px, and a zero total fills the whole
     * bar.
     */
    private void drawCalculating(GuiGraphics g) {
        Component label = status();
        int barWidth = layout.tableRight() - 40;
        int filled = -1;
        if (menu instanceof CraftingCalculationProgressMenuBridge bridge) {
            CraftingCalculationProgressSnapshot progress = bridge.molecularmanipulator$getCalculationProgress();
            if (progress.generation() != 0 && progress.phase().terminal()) {
                clipped(g, label, 20, 125, barWidth, MUTED);
                return;
            }
            if (progress.active() && ServerConfigSyncState.isProgressDisplayEnabled(menu)) {
                label = CraftingPathPresentation.progressTitle(progress);
                if (progress.hasKnownTotal()) filled = progress.totalUnits() == 0 ? barWidth
                        : (int) Math.min(barWidth, (double) progress.completedUnits() * barWidth / progress.totalUnits());
            }
        }
        clipped(g, label, 20, 125, barWidth, MUTED);
        g.fill(20, 141, 20 + barWidth, 144, -8027497);
        if (filled >= 0) g.fill(20, 141, 20 + filled, 144, PINK);
        else {
            // Without a known total, a short segment bounces back and forth along the bar
            int travel = barWidth - 32;
            // One step per 18 ms over a back-and-forth cycle of twice the travel; with a 200 px
            // bar the travel is 168, and phase 200 maps to offset 336 - 200 = 136, so x = 156.
            long phase = Util.getMillis() / 18L % (travel * 2L);
            int x = 20 + (int) (phase <= travel ? phase : travel * 2L - phase);
            g.fill(x, 141, x + 32, 144, PINK);
        }
    }

    /**
     * The thumb is proportional to the visible share but at least 12 px tall. With 100 rows, 10
     * visible and a 200 px track, the thumb is 20 px, and scroll 45 puts it 180 * 45 / 90 = 90 px
     * down.
     */
    private void drawScroll(GuiGraphics g) {
        int x = layout.tableRight() - 8, h = layout.rowsBottom() - AelisPlanLayout.ROW_TOP;
        g.fill(x, AelisPlanLayout.ROW_TOP, x + 4, layout.rowsBottom(), -8027497);
        if (visible.size() <= layout.visibleRows()) return;
        int thumb = Math.max(12, h * layout.visibleRows() / visible.size());
        int y = AelisPlanLayout.ROW_TOP + (h - thumb) * scroll / (visible.size() - layout.visibleRows());
        g.fill(x, y, x + 4, y + thumb, -996641);
    }

    /**
     * Tooltips come after super.render. The early return covers a screen switch during the render.
     * The help tooltip takes precedence; otherwise the row under the mouse is taken from the tree
     * or the list, and the inspector can replace it.
     */
    @Override public void render(GuiGraphics g, int mx, int my, float partialTicks) {
        super.render(g, mx, my, partialTicks);
        if (minecraft.screen != this) return;
        if (view == View.TREE && inGraphHelp(mx, my)) {
            var tips = new ArrayList<Component>();
            tips.add(graphLegend());
            tips.add(tr("tree.hint"));
            if (graph != null && !graph.complete()) tips.add(tr("tree.truncated"));
            g.renderComponentTooltip(font, tips, mx, my);
            return;
        }
        AelisPlanRows.Row<AEKey> row = view == View.TREE
                ? treeRowUnderMouse(mx, my) : rowUnderMouse(mx, my);
        if (inGraphInspector(mx, my)) {
            var inspector = graphInspectorArea();
            int index = inspector.dependencyAt(mx - leftPos, my - topPos, graphDetailScroll);
            // A dependency entry shows its input node's row. The overview area shows the selected
            // node's row when Shift is held or the cursor is above the stats title.
            if (index >= 0) row = graphRows.get(graphDetails.get(index).input());
            else if (inspector.overviewAt(my - topPos, graphDetailScroll) && (hasShiftDown()
                    || my - topPos + inspector.scroll(graphDetailScroll) < inspector.statTitleY()))
                row = graphRows.get(selectedGraphNode);
        }
        if (row == null) return;
        // The key's own tooltip followed by each amount in full format.
        var tooltip = new ArrayList<>(AEKeyRendering.getTooltip(row.key()));
        for (var value : List.of(
                Map.entry("demand", row.demand()), Map.entry("stored", row.stored()),
                Map.entry("craft", row.craft()), Map.entry("missing_amount", row.missing()),
                Map.entry("cyclic_amount", row.cyclic())))
            tooltip.add(tr("tooltip." + value.getKey(), CraftingPlanAmountFormatter.format(
                    row.key(), value.getValue(), AmountFormat.FULL)).withStyle(ChatFormatting.GRAY));
        g.renderComponentTooltip(font, tooltip, mx, my);
    }

    /**
     * Excludes the scrollbar strip at the right. Row index = scroll + offset / ROW_HEIGHT, so a
     * point 2.5 rows below ROW_TOP gives scroll + 2; past the end of the list it returns null.
     */
    private AelisPlanRows.Row<AEKey> rowUnderMouse(double mx, double my) {
        double x = mx - leftPos, y = my - topPos;
        if (x < 14 || x >= layout.tableRight() - 11 || y < AelisPlanLayout.ROW_TOP || y >= layout.rowsBottom()) return null;
        int index = scroll + ((int) y - AelisPlanLayout.ROW_TOP) / AelisPlanLayout.ROW_HEIGHT;
        return index < visible.size() ? visible.get(index) : null;
    }

    /**
     * In the tree, the node box is projected to screen coordinates, clipped to the canvas and kept
     * at least 1 px in size. In the list, the rectangle is snapped to the row under the mouse.
     */
    public StackWithBounds getStackUnderMouse(double mx, double my) {
        if (view == View.TREE) {
            var box = treeNodeUnderMouse(mx, my);
            AelisPlanRows.Row<AEKey> row = box == null ? null : treeRow(box);
            if (row == null) return null;
            double x = leftPos + graphViewport.x() + box.x() * graphViewport.zoom();
            double y = topPos + graphCanvasTop() + graphViewport.y() + box.y() * graphViewport.zoom();
            int left = (int) Math.max(leftPos + GRAPH_LEFT, Math.floor(x));
            int top = (int) Math.max(topPos + graphCanvasTop(), Math.floor(y));
            int right = (int) Math.min(leftPos + graphCanvasRight(),
                    Math.ceil(x + box.width() * graphViewport.zoom()));
            int bottom = (int) Math.min(topPos + graphCanvasBottom(),
                    Math.ceil(y + box.height() * graphViewport.zoom()));
            return new StackWithBounds(new GenericStack(row.key(), 1), new Rect2i(
                    left, top, Math.max(1, right - left), Math.max(1, bottom - top)));
        }
        var row = rowUnderMouse(mx, my);
        if (row == null) return null;
        // Integer division snaps the y position to the top of the hovered row.
        int y = topPos + AelisPlanLayout.ROW_TOP + ((int) (my - topPos) - AelisPlanLayout.ROW_TOP) / AelisPlanLayout.ROW_HEIGHT * AelisPlanLayout.ROW_HEIGHT;
        return new StackWithBounds(new GenericStack(row.key(), 1), new Rect2i(leftPos + 14, y, layout.tableRight() - 25, AelisPlanLayout.ROW_HEIGHT));
    }
    private AelisPlanRows.Row<AEKey> treeRowUnderMouse(double mx, double my) {
        var box = treeNodeUnderMouse(mx, my);
        return box == null ? null : treeRow(box);
    }

    private AelisPlanRows.Row<AEKey> treeRow(AelisGraphLayout.Box box) {
        return graphRows.get(box.node());
    }

    /**
     * No node counts as under the mouse outside the canvas, during a drag, or at overview zoom,
     * where nodes are not picked individually.
     */
    private AelisGraphLayout.Box treeNodeUnderMouse(double mx, double my) {
        if (graphScene == null || !inGraphCanvas(mx, my) || graphInteraction.dragging()
                || AelisGraphStyle.overview(graph, graphViewport.zoom())) return null;
        return graphScene.nodeAt(graphViewport.worldX(mx - leftPos),
                graphViewport.worldY(my - topPos - graphCanvasTop()));
    }

    private boolean inGraphCanvas(double mx, double my) {
        return mx >= leftPos + GRAPH_LEFT && mx < leftPos + graphCanvasRight()
                && my >= topPos + graphCanvasTop() && my < topPos + graphCanvasBottom();
    }
    /**
     * True only in the tree view, with the inspector shown, and with the mouse over its panel.
     */
    private boolean inGraphInspector(double mx, double my) {
        return view == View.TREE && hasGraphInspector()
                && mx >= leftPos + graphInspectorLeft() && mx < leftPos + graphRight()
                && my >= topPos + graphCanvasTop() && my < topPos + graphCanvasBottom();
    }

    /**
     * Ignored while a background layout is pending. After clearing the search, setValue triggers
     * the responder and so refreshFilter, and a search box that is already empty triggers
     * refreshFilter directly; the cycle is then looked up again. A node in a collapsed cycle
     * expands it and is centred once the new view is applied.
     */
    private void showGraphDependency(int node) {
        if (graphScene == null || pendingGraphView != null) return;
        selectGraphNode(node);
        var cycle = graphScene.cycle(node);
        // A node that is neither drawn nor inside a cycle is hidden by the current filter
        boolean refilter = graphScene.box(node) == null && cycle == null;
        if (refilter) {
            filter = AelisPlanRows.Filter.ALL;
            query = "";
            if (!search.getValue().isEmpty()) search.setValue("");
            else refreshFilter();
            cycle = graphScene.cycle(node);
        }
        if (cycle != null && cycle.group().collapsed()) {
            collapsedGraphGroups.remove(cycle.group().id());
            locateWhenReady = node;
            rebuildGraphView(true);
        } else focusGraphNode(node);
    }

    /**
     * Centres the node's box at no less than 65% zoom; a node without a box leaves the view
     * unchanged.
     */
    private void focusGraphNode(int node) {
        var box = graphScene.box(node);
        if (box != null) graphViewport.place(Math.max(0.65, graphViewport.zoom()), graphCenterX(), graphCenterY(),
                box.x() + box.width() / 2, box.y() + box.height() / 2);
    }

    /**
     * The first step goes to the first match, or to the last when stepping backwards, and later
     * steps wrap with floorMod; with 3 matches, stepping back from index 0 gives 2.
     */
    private void locateGraphMatch(boolean backwards) {
        if (graphSearchResults.isEmpty() || graphScene == null || pendingGraphView != null) return;
        int count = graphSearchResults.size();
        graphMatchIndex = graphMatchIndex < 0 ? backwards ? count - 1 : 0
                : Math.floorMod(graphMatchIndex + (backwards ? -1 : 1), count);
        showGraphDependency(graphSearchResults.get(graphMatchIndex));
    }

    /**
     * Steps are 1.5x below 10% zoom and 1.1x otherwise, so far-out views zoom back in quickly;
     * zooming out uses the reciprocal.
     */
    private void zoomGraph(boolean in, double x, double y) {
        double factor = graphViewport.zoom() < 0.1 ? 1.5 : 1.1;
        graphViewport.zoom(in ? factor : 1 / factor, x, y);
    }

    /**
     * Checked in order: the inspector scrolls 24 px per notch, the tree panel zooms around the
     * cursor, and the list scrolls 3 rows, clamped to its range.
     */
    @Override public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        if (inGraphInspector(mx, my)) {
            var inspector = graphInspectorArea();
            graphDetailScroll = inspector.scroll(
                    inspector.scroll(graphDetailScroll) - (int) Math.signum(dy) * 24);
            return true;
        }
        if (view == View.TREE && mx >= leftPos + 14 && mx < leftPos + layout.tableRight()
                && my >= topPos + graphToolbarTop() && my < topPos + graphPanelBottom() + 4) {
            // A scroll with no vertical part is consumed without zooming.
            if (dy == 0) return true;
            if (!graphInteraction.dragging())
                zoomGraph(dy > 0, mx - leftPos, my - topPos - graphCanvasTop());
            return true;
        }
        if (mx >= leftPos + 10 && mx < leftPos + layout.tableRight()
                && my >= topPos + 74 && my < topPos + layout.footerTop()) {
            scroll = AelisPlanRows.clampScroll(scroll - (int) Math.signum(dy) * 3, visible.size(), layout.visibleRows());
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    /**
     * Checked in order in the tree: the zoom buttons (the percentage resets to fit), the
     * inspector, then nodes and cycle groups in the canvas, and finally empty canvas, which starts
     * a pan. In the list, a press on the scrollbar starts a scroll drag.
     */
    @Override public boolean mouseClicked(double mx, double my, int button) {
        if (view == View.TREE && button == 0) {
            int zoomX = leftPos + graphZoomRight() - GRAPH_ZOOM_WIDTH, zoomY = topPos + graphControlsTop();
            if (my >= zoomY && my < zoomY + GRAPH_CONTROL_HEIGHT && mx >= zoomX && mx < zoomX + 23) {
                zoomGraph(false, graphCenterX(), graphCenterY());
                return true;
            }
            if (my >= zoomY && my < zoomY + GRAPH_CONTROL_HEIGHT && mx >= zoomX + 71 && mx < zoomX + GRAPH_ZOOM_WIDTH) {
                zoomGraph(true, graphCenterX(), graphCenterY());
                return true;
            }
            if (my >= zoomY && my < zoomY + GRAPH_CONTROL_HEIGHT && mx >= zoomX + 27 && mx < zoomX + 67) {
                positionGraph(true);
                return true;
            }
            if (inGraphInspector(mx, my)) {
                int index = graphInspectorArea().dependencyAt(
                        mx - leftPos, my - topPos, graphDetailScroll);
                if (index >= 0) showGraphDependency(graphDetails.get(index).input());
                return true;
            }
        }
        if (view == View.TREE && button == 0 && graphScene != null && pendingGraphView == null
                && inGraphCanvas(mx, my)) {
            double wx = graphViewport.worldX(mx - leftPos);
            double wy = graphViewport.worldY(my - topPos - graphCanvasTop());
            var node = graphScene.nodeAt(wx, wy);
            if (node != null) {
                selectGraphNode(node.node());
                if (AelisGraphStyle.overview(graph, graphViewport.zoom())) focusGraphNode(node.node());
                else graphInteraction.beginDrag(node, wx, wy);
                // A press on a node must not also start a pan.
                draggingGraph = false;
                return true;
            }
            var group = graphScene.cycleAt(wx, wy);
            if (group != null) {
                int id = group.id();
                if (AelisGraphStyle.overview(graph, graphViewport.zoom())) {
                    var b = graphScene.cycleBounds(id);
                    graphViewport.place(0.65, graphCenterX(), 8, b.x() + b.width() / 2, b.y());
                }
                else {
                    // add returns false when the group is already collapsed, so the click toggles
                    // it.
                    if (!collapsedGraphGroups.add(id)) collapsedGraphGroups.remove(id);
                    rebuildGraphView(true);
                }
                return true;
            }
        }
        if (view == View.TREE && button == 0 && inGraphCanvas(mx, my)) {
            draggingGraph = true;
            graphLastX = mx;
            graphLastY = my;
            return true;
        }
        // The scrollbar hit area is the 8 px strip at the table's right edge, used only when the
        // list overflows.
        if (view == View.LIST && button == 0 && visible.size() > layout.visibleRows()
                && mx >= leftPos + layout.tableRight() - 10 && mx < leftPos + layout.tableRight() - 2
                && my >= topPos + AelisPlanLayout.ROW_TOP && my < topPos + layout.rowsBottom()) {
            draggingScroll = true;
            scrollToMouse(my);
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    /**
     * A node drag turns the mouse position into world coordinates. When dragTo reports a change, a
     * small graph is rebuilt on its current drawing at once and a large graph defers the rebuild
     * to release.
     */
    @Override public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (view == View.TREE && graphInteraction.dragging() && button == 0) {
            if (graphInteraction.dragTo(graphViewport.worldX(mx - leftPos),
                    graphViewport.worldY(my - topPos - graphCanvasTop()))) {
                if (largeGraph()) movedGraphNode = true;
                else rebuildGraphView(false);
            }
            return true;
        }
        if (view == View.TREE && draggingGraph && button == 0) {
            graphViewport.pan(mx - graphLastX, my - graphLastY);
            graphLastX = mx;
            graphLastY = my;
            return true;
        }
        if (draggingScroll && button == 0) {
            scrollToMouse(my);
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    /**
     * A release ends any graph drag before the list scrollbar is considered.
     */
    @Override public boolean mouseReleased(double mx, double my, int button) {
        if (button == 0 && (draggingGraph || graphInteraction.dragging())) {
            stopGraphDrag();
            return true;
        }
        if (button == 0 && draggingScroll) { draggingScroll = false; return true; }
        return super.mouseReleased(mx, my, button);
    }

    /**
     * Centres the thumb on the cursor. With a 200 px track and a 20 px thumb, a cursor 100 px down
     * gives (100 - 10) / 180 = 0.5, and with 100 rows and 10 visible that rounds to scroll 45.
     */
    private void scrollToMouse(double my) {
        int h = layout.rowsBottom() - AelisPlanLayout.ROW_TOP, thumb = Math.max(12, h * layout.visibleRows() / visible.size());
        double ratio = (my - topPos - AelisPlanLayout.ROW_TOP - thumb / 2.0) / Math.max(1, h - thumb);
        scroll = AelisPlanRows.clampScroll((int) Math.round(ratio * (visible.size() - layout.visibleRows())), visible.size(), layout.visibleRows());
    }

    @Override public boolean keyPressed(int key, int scanCode, int modifiers) {
        // In fullscreen, Escape first leaves fullscreen before any other handling.
        if (graphFullscreen && key == GLFW.GLFW_KEY_ESCAPE) {
            setGraphFullscreen(false);
            return true;
        }
        // A focused search field consumes every key, so Enter in the list view types into it
        // instead of starting the job. In the tree view those keys step through matches, and Shift
        // steps backwards.
        if (search != null && search.visible && search.isFocused()) {
            // Escape here only unfocuses the search box and does not close the screen.
            if (key == GLFW.GLFW_KEY_ESCAPE) { setFocused(null); search.setFocused(false); }
            else if (view == View.TREE && (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER)) locateGraphMatch(hasShiftDown());
            else search.keyPressed(key, scanCode, modifiers);
            return true;
        }
        // Enter outside the search box starts the job in the normal layout and is swallowed in
        // fullscreen.
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            if (!graphFullscreen) startSafely();
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    /**
     * Short slot-format amount, right-aligned to end and cut to at most 44 px.
     */
    private void amount(GuiGraphics g, AEKey key, BigInteger amount, int end, int y, int color) {
        var label = Component.literal(CraftingPlanAmountFormatter.format(key, amount, AmountFormat.SLOT));
        int w = Math.min(44, font.width(label));
        clipped(g, label, end - w, y, w, color);
    }

    /**
     * Drops any styling through getString and replaces the overflow with an ellipsis that fits
     * inside maxWidth; a maxWidth of zero or less draws nothing.
     */
    private void clipped(GuiGraphics g, Component value, int x, int y, int maxWidth, int color) {
        if (maxWidth <= 0) return;
        String text = value.getString();
        if (font.width(text) > maxWidth) text = font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width("…"))) + "…";
        g.drawString(font, text, x, y, color, false);
    }

    private void text(GuiGraphics g, Component value, int x, int y, int color) { g.drawString(font, value, x, y, color, false); }
    private void right(GuiGraphics g, Component value, int end, int y, int color) { text(g, value, end - font.width(value), y, color); }
    /**
     * Prefixes each key with the screen's translation namespace.
     */
    private static MutableComponent tr(String key, Object... values) { return Component.translatable(PREFIX + key, values); }

    /**
     * Outer border, then fill, then a 1 px highlight on the top and left and a shade on the bottom
     * and right; inset swaps the two tones so the box looks sunken.
     */
    private static void bevel(GuiGraphics g, int x, int y, int w, int h, int color, boolean inset) {
        g.fill(x, y, x + w, y + h, -11185306); g.fill(x + 1, y + 1, x + w - 1, y + h - 1, color);
        int light = inset ? -7566945 : -921865, dark = inset ? -1908754 : -8027754;
        g.fill(x + 1, y + 1, x + w - 1, y + 2, light); g.fill(x + 1, y + 1, x + 2, y + h - 1, light);
        g.fill(x + 2, y + h - 2, x + w - 1, y + h - 1, dark); g.fill(x + w - 2, y + 2, x + w - 1, y + h - 1, dark);
    }

    /**
     * Drawn with the same style as the zoom controls; its position and width are set by
     * updateGraphLayout.
     */
    private final class GraphFullscreenButton extends AE2Button {
        private GraphFullscreenButton() {
            super(0, 0, 40, GRAPH_CONTROL_HEIGHT, tr("tree.fullscreen"),
                    ignored -> setGraphFullscreen(!graphFullscreen));
        }
        protected void renderWidget(GuiGraphics g, int mx, int my, float partialTicks) {
            graphControl(g, font, getMessage(), getX(), getY(), getWidth(), isHoveredOrFocused());
        }
    }

    /**
     * Reports itself as hovered while selected, so the active filter keeps the hover look.
     */
    private static final class PlanFilterButton extends AE2Button {
        private boolean selected;
        private PlanFilterButton(int x, int y, int width, int height, Component label, Runnable action) {
            super(x, y, width, height, label, ignored -> action.run());
        }
        @Override public boolean isHovered() { return selected || super.isHovered(); }
    }

    /**
     * Draws the 48 by 48 texture scaled into a 24 by 24 area.
     */
    private static void drawMark(GuiGraphics g, int x, int y) {
        g.blit(MARK, x, y, 24, 24, 0.0F, 0.0F, 48, 48, 48, 48);
    }
}
