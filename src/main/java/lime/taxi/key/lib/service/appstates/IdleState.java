/*
 * State with no handlers of its own; goBack makes it current again.
 */
package lime.taxi.key.lib.service.appstates;

public class IdleState extends ApplicationState{
    public IdleState(ApplicationManager machine) {
        super(machine);
    }

    protected void goBack() {
        this.applyState();
    }
}
