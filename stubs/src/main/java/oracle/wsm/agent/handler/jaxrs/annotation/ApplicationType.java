package oracle.wsm.agent.handler.jaxrs.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the security agent's mark of a JAX-RS application: a number that tells the agent
 * which kind of application it guards.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApplicationType {
  int value();
}
