/*
 * Holds a generic Type read either from the type argument of an anonymous subclass or from a Type
 * or Class passed to the static a factories. The result of b.a goes into b_3, b.b of it goes into
 * a, and its hash goes into c, which hashCode and equals follow.
 */
package com.google.gson.c;

import com.google.gson.b.b;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class a_2<T> {
   public final Type b_3;
   public final Class<? super T> a;
   final int c;

   protected a_2() {
      Type superclass = this.getClass().getGenericSuperclass();
      // A raw subclass has a plain Class superclass with no type argument to read, so it is
      // refused.
      if (superclass instanceof Class) {
         throw new RuntimeException("Missing type parameter.");
      } else {
         this.b_3 = b.a(((ParameterizedType)superclass).getActualTypeArguments()[0]);
         this.a = (Class<? super T>) b.b(this.b_3);
         this.c = this.b_3.hashCode();
      }
   }

   private a_2(Type type) {
      this.b_3 = b.a(com.google.gson.b.a_2.a(type));
      this.a = (Class<? super T>) b.b(this.b_3);
      this.c = this.b_3.hashCode();
   }

   public final int hashCode() {
      return this.c;
   }

   public final boolean equals(Object other) {
      return other instanceof a_2 && b.a(this.b_3, ((a_2)other).b_3);
   }

   public final String toString() {
      return b.c(this.b_3);
   }

   public static a_2<?> a(Type type) {
      return new a_2(type);
   }

   public static <T> a_2<T> a(Class<T> type) {
      return new a_2(type);
   }
}
