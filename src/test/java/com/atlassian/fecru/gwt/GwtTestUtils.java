package com.atlassian.fecru.gwt;

import com.atlassian.fecru.gwt.admin.client.ui.HasSelectedValue;
import com.atlassian.fecru.gwt.admin.client.ui.repositories.AuthOptionsPresenter;
import com.atlassian.fecru.gwt.admin.client.ui.repositories.HasSvnSymbolicRules;
import com.atlassian.fecru.gwt.admin.client.ui.repositories.ScmPasswordPresenter;
import com.atlassian.fecru.gwt.admin.client.ui.widgets.PasswordTextBox;
import com.atlassian.fecru.gwt.admin.shared.repositories.SymbolicRule;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HasHTML;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.InlineHyperlink;

import gwtupload.client.IUploader;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mockito.ArgumentCaptor;

import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class GwtTestUtils {

    /**
     * Capture on EventHandler registered with the <code>mockEventBus</code> for events of the
     * specified <code>type</code>.
     *
     * @param type The GWT event class constant that will be handled.
     * @param handlerClass The handler class to be captured.
     * @return The ArgumentCaptor to use to capture the event.
     */
    public static <T extends EventHandler> ArgumentCaptor<T> captureEventHandler(
        GwtEvent.Type<T> type, Class<T> handlerClass, HandlerManager mockEventBus) {

        // The captor records every handler passed to addHandler after this stubbing; getValue then
        // returns the most recent one.
        final ArgumentCaptor<T> handler = ArgumentCaptor.forClass(handlerClass);

        // eq(type) limits the stubbing to this event type, so registrations for other types are
        // not captured. The returned registration's removeHandler does nothing, so a presenter
        // that unbinds leaves no trace.
        when(mockEventBus.addHandler(eq(type), handler.capture()))
            .thenReturn(new HandlerRegistration() {
                @Override public void removeHandler() {
                }
            });

        return handler;
    }

    public static class Recorder<T> {
        private T v;
        public void setValue(T t) {
            this.v = t;
        }

        public T getValue() {
            return v;
        }
    }

    /**
     * The inherited one-argument setValue never fires events; only setValue(value, true) notifies
     * the handlers registered through addValueChangeHandler.
     */
    public static class MockHasValue<T> extends Recorder<T> implements HasValue<T> {

        /**
         * Created with this widget as the event source, so handlers see this object as the source
         * of each event they receive.
         */
        HandlerManager manager = new HandlerManager(this);

        public MockHasValue() {
            this(null);
        }

        public MockHasValue(T t) {
            setValue(t);
        }

        @Override
        public void setValue(T value, boolean fireEvents) {
            setValue(value);
            if (fireEvents) {
                // ValueChangeEvent.fire dispatches through this object's fireEvent, which forwards
                // to the manager above.
                ValueChangeEvent.fire(this, value);
            }
        }

        @Override
        public HandlerRegistration addValueChangeHandler(
                final ValueChangeHandler<T> handler) {
            return manager.addHandler(ValueChangeEvent.getType(),
                    handler);
        }

        @Override
        public void fireEvent(GwtEvent<?> event) {
            manager.fireEvent(event);
        }

    }

    /**
     * HTML and text share one slot, so setHTML followed by getText returns the markup exactly as
     * stored, with no stripping or escaping.
     */
    public static class MockHasHTML extends Recorder<String> implements HasHTML {

        @Override
        public String getHTML() {
            return getValue();
        }

        @Override
        public void setHTML(String html) {
            setValue(html);
        }

        @Override
        public String getText() {
            return getValue();
        }

        @Override
        public void setText(String text) {
            setValue(text);
        }

    }

    public static class MockHasText extends Recorder<String> implements HasText {

        /**
         * Starts with an empty string rather than null, so a presenter reading the text before
         * anything is set gets "".
         */
        public MockHasText() {
            setValue("");
        }

        public String getText() {
            return getValue();
        }

        public void setText(String text) {
            setValue(text);
        }
    }

    public static class MockHasClickHandlers implements HasClickHandlers {

        private HandlerManager manager = new HandlerManager(this);

        @Override
        public HandlerRegistration addClickHandler(ClickHandler handler) {
            return manager.addHandler(ClickEvent.getType(), handler);
        }

        @Override
        public void fireEvent(GwtEvent<?> event) {
            manager.fireEvent(event);
        }

        /**
         * Sends a synthetic click, built without a native DOM event, to every ClickHandler added
         * through addClickHandler.
         */
        public void click() {
            manager.fireEvent(newClickEvent());
        }

        // ClickEvent has no public constructor, so reflection is used to build a new instance
        private ClickEvent newClickEvent() {
            try {
                Constructor<ClickEvent> ctor = ClickEvent.class.getDeclaredConstructor();
                ctor.setAccessible(true);
                return ctor.newInstance();
            } catch (Exception e) {
                // Any reflection failure, such as a missing or inaccessible constructor, is
                // rethrown unchecked so the test fails at the click.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * A list-backed list box. The selected index is neither bounds-checked nor changed by addItem
     * or removeItem; only clear resets it to 0.
     */
    public static class MockHasSelectedValue<T> implements HasSelectedValue<T> {

        private List<T> values;
        private int selectedIndex;

        public MockHasSelectedValue() {
            this.values = new ArrayList<T>();
            this.selectedIndex = 0;
        }

        @Override
        public void clear() {
            values.clear();
            selectedIndex = 0;
        }

        @Override
        public int getSelectedIndex() {
            return selectedIndex;
        }

        public T getValue(int index) {
            return values.get(index);
        }

        public void setValue(int i, String s) {
            throw new RuntimeException("Unimplemented");
        }

        @Override
        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }

        @Override
        public void addItem(T nameItem, T valueItem) {
            // Only the display item is stored, so getValue(index) returns the name item and the
            // value item is lost.
            values.add(nameItem);
        }

        @Override
        public void addItem(T item) {
            values.add(item);
        }

        @Override
        public int getItemCount() {
            return values.size();
        }

        @Override
        public void removeItem(int index) {
            values.remove(index);
        }

        @Override
        public HandlerRegistration addChangeHandler(ChangeHandler handler) {
            return null;
        }

        @Override
        public void fireEvent(GwtEvent<?> event) {
        }
    }

    /**
     * Records only the most recent setRules call; before any call, all three rule lists and the
     * pattern name are null.
     */
    public static class MockHasSvnSymbolicRules implements HasSvnSymbolicRules {

        List<SymbolicRule> trunkRules;
        List<SymbolicRule> branchRules;
        List<SymbolicRule> tagRules;
        String patternName;

        @Override
        public List<SymbolicRule> getTrunkRules() {
            return trunkRules;
        }

        @Override
        public List<SymbolicRule> getBranchRules() {
            return branchRules;
        }

        @Override
        public List<SymbolicRule> getTagRules() {
            return tagRules;
        }

        @Override
        public void setRules(String patternName,
                List<SymbolicRule> trunkRules, List<SymbolicRule> branchRules, List<SymbolicRule> tagRules) {
            this.patternName = patternName;
            this.trunkRules = trunkRules;
            this.branchRules = branchRules;
            this.tagRules = tagRules;
        }

        @Override
        public boolean isCustomised() {
            // The rules count as customised exactly when no named pattern was given, which
            // includes the state before setRules is ever called.
            return patternName == null;
        }
    }

    /**
     * Utility function that returns a mock view (Display interface).
     */
    public static <D> D mockDisplay(Class<D> display) {


        final Map<String, Object> instances = new HashMap<String, Object>();

        @SuppressWarnings("unchecked") D mock = (D) Proxy.newProxyInstance(
            display.getClassLoader(),
            new Class<?>[] { display },
            new InvocationHandler() {
                @Override public Object invoke(
                    Object proxy, Method method, Object[] args) throws Throwable {

                    Object v = instances.get(method.getName());
                    if (v == null) {
                        // Return types are compared with equals, so only these exact interface or
                        // class types match. A getter declared with a subtype or a primitive
                        // return type falls through to the exception.
                        if (method.getReturnType().equals(HasValue.class)) {
                            v = new GwtTestUtils.MockHasValue<Object>();
                        } else if (method.getReturnType().equals(HasSelectedValue.class)) {
                            v = new GwtTestUtils.MockHasSelectedValue<Object>();
                        } else if (method.getReturnType().equals(
                            AuthOptionsPresenter.Display.class)) {
                            // Nested Display interfaces get their own recursive proxy, so a
                            // presenter can reach a child display's widgets in the same way.
                            v = mockDisplay(AuthOptionsPresenter.Display.class);
                        } else if (method.getReturnType().equals(
                            ScmPasswordPresenter.Display.class)) {
                            v = mockDisplay(ScmPasswordPresenter.Display.class);
                        } else if (method.getReturnType().equals(HasSvnSymbolicRules.class)) {
                            v = new MockHasSvnSymbolicRules();
                        } else if (method.getReturnType().equals(HasClickHandlers.class)) {
                            v = new GwtTestUtils.MockHasClickHandlers();
                        } else if (method.getReturnType().equals(HasText.class)) {
                            v = new GwtTestUtils.MockHasText();
                        }else if (method.getReturnType().equals(PasswordTextBox.class)) {
                            v = mock(PasswordTextBox.class);
                        } else if (method.getReturnType().equals(InlineHyperlink.class)) {
                            v = mock(InlineHyperlink.class);
                        } else if (method.getReturnType().equals(IUploader.class)) {
                            v = mock(IUploader.class);
                        }else if (method.getReturnType().equals(void.class)) {
                            // Void methods return null and nothing is cached, so calls to display
                            // setters are silently ignored.
                            ;
                        } else {
                            // Any getter whose return type has no branch fails here, so adding a
                            // new widget type to a Display interface requires a new branch.
                            throw new RuntimeException(
                                "Unexpected method:" + method.toString());
                        }

                        // v is still null only for void methods, so null is never cached.
                        if (v != null) {
                            instances.put(method.getName(), v);
                        }

                    }

                    return v;
                }
            });

        return mock;
    }
}
