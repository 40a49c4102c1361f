package futura.android.basedados.br.orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marca o campo como coluna do ORM. O BaseDados le e grava o valor pelo get/set com o nome do campo.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ORMField
{
   enum BaseDadosFieldTipo
   {
      STRING, INTEGER, FLOAT, DATE, DATETIME, TIME, ENUM, SIMNAO_BOLLEAN, SIMNAO_D_ENUMERADO
   }

   /** Gravado pelo ordinal: NAO = 0, SIM = 1. */
   enum SimNaoEnumerado
   {
      NAO, SIM
   }

   String FieldName();

   BaseDadosFieldTipo Tipo();

   boolean PrimaryKey() default false;

   /** Chave estrangeira: o valor passa pelo get/set com o sufixo INTEGER. */
   boolean ForeignKey() default false;

   /** Campo somente de carga, nunca gravado. */
   boolean VirtualField() default false;

   /** Tamanho maximo do texto gravado. */
   int Tamanho() default Integer.MAX_VALUE;

   /** Sem CaseSensitive o texto e gravado sem espacos nas pontas e em maiusculas. */
   boolean CaseSensitive() default false;

   boolean RemoveCaracteresIlegais() default false;

   /** Texto vazio recebe um UUID ao gravar. */
   boolean CodigoIntegracao() default false;
}
