package net.dorrinor.ascension.api.ascension.capabilities;

import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.entity.AscensionEntityData;

/**
 * Capability provider para datos de cultivación en entidades.
 * 
 * <p>Esta interfaz define el contrato para entidades que tienen
 * datos de cultivación.</p>
 */
public interface AscensionEntityDataProvider {
    
    /**
     * Obtiene la entidad asociada a este provider.
     * 
     * @return entidad que posee estos datos
     */
    LivingEntity entity();
    
    /**
     * Verifica si hay datos de cultivación disponibles.
     * 
     * @return true si tiene datos, false en caso contrario
     */
    boolean hasData();
    
    /**
     * Obtiene los datos de cultivación de la entidad.
     * 
     * @return datos de cultivación
     */
    AscensionEntityData getData();
    
    /**
     * Marca los datos como modificados.
     */
    void markDirty();
}
