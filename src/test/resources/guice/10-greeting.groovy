// Guice wiring script of the tests (test.properties guice.script.home): overrides the binding GuiceTAModule makes of
// TA property guice.test.greeting; 20-greeting.groovy, loaded after it, overrides it in turn.
import com.google.inject.name.Names

binder.bind(String).annotatedWith(Names.named("guice.test.greeting")).toInstance("from wiring script 10")
binder.bind(String).annotatedWith(Names.named("guice.test.farewell")).toInstance("from wiring script 10")
