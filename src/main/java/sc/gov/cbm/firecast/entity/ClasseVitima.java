package sc.gov.cbm.firecast.entity;

/**
 * Vítima atendida na ocorrência; Globals guarda uma (get/setVitimaUm) e nenhum dado dela é lido.
 */
public class ClasseVitima
{
}
