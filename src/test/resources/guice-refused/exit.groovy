// A wiring script the sandbox refuses (GuiceSingletonTest): it would end the JVM.
System.exit(3)
