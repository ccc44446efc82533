/*
 * Object factory that builds instances of one raw class through the shared ObjectAllocator. Any
 * allocation failure is wrapped in a RuntimeException that names the target type.
 */
package org.synebex.download;

import java.lang.reflect.Type;

class NoArgsInstanceCreator implements ObjectFactory {
    final ConstructorFactory owner;
    /**
     * rawType is what gets allocated, and type appears only in the error message.
     */
    final Class rawType;
    final Type type;
    private final ObjectAllocator allocator;

    NoArgsInstanceCreator(ConstructorFactory owner, Class rawType, Type type) {
      this.owner = owner;
      this.rawType = rawType;
      this.type = type;
      this.allocator = ObjectAllocator.getInstance();
    }

    @Override
    public Object createInstance() {
      try {
        return allocator.newInstance(rawType);
      } catch (Exception e) {
        throw new RuntimeException( "Unable to invoke no-args constructor for " + type + ". "
            + "Register an InstanceCreator with Gson for this type may fix this problem.", e);
      }
    }
  }
