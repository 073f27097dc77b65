// Guice wiring script of the tests, loaded after 10-greeting.groovy: its binding wins.
import com.google.inject.name.Names

binder.bind(String).annotatedWith(Names.named("guice.test.greeting")).toInstance("from wiring script 20")
