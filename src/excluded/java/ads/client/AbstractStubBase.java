/*
 * Abstract binder stub base that passes a null interface descriptor and sets default flags to
 * zero.
 */
package ads.client;

public abstract class AbstractStubBase extends AbstractBinderStub implements CompatStubApi {
  public static final int DEFAULT_FLAGS;
  
  static {
    DEFAULT_FLAGS = 0;
  }
  
  protected AbstractStubBase() {
    super((String) null);
  }
}
