package net.dorrinor.ascension.api.ascension.capabilities;

/**
 * Capability provider para Qi de entidades.
 * 
 * <p>Esta interfaz define el contrato para gestionar Qi en entidades.</p>
 */
public interface EntityQiProvider {
    
    /**
     * Obtiene el Qi actual.
     * 
     * @return cantidad de Qi actual
     */
    double getQi();
    
    /**
     * Obtiene el Qi máximo.
     * 
     * @return capacidad máxima de Qi
     */
    double getMaxQi();
    
    /**
     * Regenera Qi.
     * 
     * @param amount cantidad a regenerar
     */
    void regenQi(double amount);
    
    /**
     * Reduce Qi.
     * 
     * @param amount cantidad a reducir
     */
    boolean reduceQi(double amount);
    
    /**
     * Establece el Qi directamente.
     * 
     * @param qi nuevo valor de Qi
     */
    void setQi(double qi);
}
