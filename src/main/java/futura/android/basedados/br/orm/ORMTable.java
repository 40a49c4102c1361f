package futura.android.basedados.br.orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marca a classe como tabela do ORM.
 * SQLConsulta, quando informado, substitui o "select * from TableName" da carga.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ORMTable
{
   String TableName();

   String SQLConsulta() default "";
}
